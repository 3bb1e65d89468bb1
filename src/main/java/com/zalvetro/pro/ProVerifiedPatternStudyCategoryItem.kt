/*
 * Draws a white rounded bar with two equal-width tappable surfaces that record whether the answer
 * is false or true. Both surfaces read the single Boolean selectedAnswer.selectedAnswer, so
 * exactly one of them is highlighted at a time. A tap writes that Boolean and clears
 * selectedCategory.selectedCategory. Each surface hands its label, accent, highlight flag and cap
 * to ProVerifiedPatternStudyAnswerContent.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun ProVerifiedPatternStudyCategoryItem(
    selectedAnswer: ProPatternStudyState,
    selectedCategory: ProPatternStudyState,
    cap: Boolean
) {
    // Clip comes before background so the white fill follows the 16dp corners, and padding comes
    // after, which leaves a 4dp white rim around the two options.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White)
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        val noSelected = !selectedAnswer.selectedAnswer
        // Tapping sets the answer to false and nulls the category; if the answer is already false,
        // the tap still clears the category.
        Surface(
            onClick = {
                selectedAnswer.selectedAnswer = false
                selectedCategory.selectedCategory = null
            },
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(12.dp),
            color = if (noSelected) Color(0xFFFFF0F2) else Color.Transparent,
            border = if (noSelected) {
                // The highlighted option gets a tinted fill plus a 1.5dp accent border, while the
                // other stays transparent with no border.
                BorderStroke(1.5.dp, Color(0xFFE94253))
            } else {
                null
            }
        ) {
            ProVerifiedPatternStudyAnswerContent(
                label = "不会",
                accent = Color(0xFFE94253),
                strong = noSelected,
                cap = cap
            )
        }

        val yesSelected = selectedAnswer.selectedAnswer
        Surface(
            onClick = {
                selectedAnswer.selectedAnswer = true
                selectedCategory.selectedCategory = null
            },
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(12.dp),
            color = if (yesSelected) PatternSoftGreen else Color.Transparent,
            border = if (yesSelected) {
                BorderStroke(1.5.dp, PatternGreen)
            } else {
                null
            }
        ) {
            // This is the same content call as the left option, differing only in label, accent
            // and highlight flag.
            ProVerifiedPatternStudyAnswerContent(
                label = "会了",
                accent = PatternGreen,
                strong = yesSelected,
                cap = cap
            )
        }
    }
}
