package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// One answer option of an official exam question: a label above a tappable
// square holding a circled mark. Tapping reports the option's value.
@Composable
private fun OfficialExamAnswer(labelZh: String, labelJa: String, answerTrue: Boolean, selected: Boolean?, onClick: (Boolean) -> Unit) {
    val haptic = LocalHapticFeedback.current
    // The accent follows the value this option stands for, not whether it is correct, so a picked
    // false option always uses the non-green colour.
    val accent = if (answerTrue) successGreen else Color(0xFFD82E39)
    Column(
        modifier = Modifier.width(62.dp).clickable {
            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            // Every tap reports this option's fixed value, so tapping it again never clears the
            // selection.
            onClick(answerTrue)
        },
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // selected stays null until an option is picked, and null never equals answerTrue, so
        // neither option is highlighted before a choice. This one comparison drives the label
        // colour, fill and border.
        ProChineseText(labelZh, fontSize = 9.5.sp, color = if (selected == answerTrue) accent else Color.Black, fontWeight = FontWeight.Bold)
        Box(
            modifier = Modifier
                .size(44.dp)
                .then(if (selected == answerTrue) Modifier.background(accent.copy(alpha = 0.14f)) else Modifier.background(Color.White))
                .then(
                    Modifier.border(
                        width = if (selected == answerTrue) 2.5.dp else 1.dp,
                        color = if (selected == answerTrue) accent else Color.Black
                    )
                ),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier.size(32.dp).border(1.2.dp, Color.Black, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                ProChineseText(labelJa, fontSize = 22.sp, color = Color.Black, fontWeight = FontWeight.Medium)
            }
        }
    }
}
