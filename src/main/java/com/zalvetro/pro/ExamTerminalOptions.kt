/*
 * Lays out the answer choices for one exam question in a single row that fills its space. A
 * question with no options gets two OfficialExamAnswer entries driven by selectedBoolean and
 * onAnswerSelected. Otherwise each option becomes an equally wide tappable column that fires
 * haptic feedback and then hands its key to onOption. The caller owns the selection state: both
 * selected values are only read here, so a highlight changes only once the caller passes the new
 * value back.
 */
package com.zalvetro.pro

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ExamTerminalOptions(
    question: ProExamPrompt,
    selectedBoolean: Boolean?,
    onAnswerSelected: (Boolean) -> Unit,
    haptics: HapticFeedback,
    onOption: (String) -> Unit,
    selectedOption: String?,
) {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No options means a true/false question
        if (question.options.isEmpty()) {
            // Both entries share selectedBoolean and onAnswerSelected, and differ only in their
            // labels and the true or false value they pass.
            OfficialExamAnswer("Vero", "V", true, selectedBoolean, onAnswerSelected)
            OfficialExamAnswer("Falso", "F", false, selectedBoolean, onAnswerSelected)
        } else {
            // Each column gets weight 1f, so with three options each takes a third of the row
            // width.
            question.options.forEach { option ->
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clickable {
                            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                            onOption(option.key)
                        },
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    ProChineseText(
                        text = "选项 ${option.key}",
                        color = Color.Black,
                        fontSize = 9.sp,
                    )
                    // An option counts as selected when its key equals selectedOption, and a match
                    // turns both the circle border and the letter primaryBlue. A null
                    // selectedOption leaves every border and letter black.
                    ProChineseText(
                        text = option.key,
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .size(38.dp)
                            .border(2.dp, if (selectedOption == option.key) primaryBlue else Color.Black, CircleShape)
                            .wrapContentSize(),
                        color = if (selectedOption == option.key) primaryBlue else Color.Black,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Black,
                    )
                }
            }
        }
    }
}
