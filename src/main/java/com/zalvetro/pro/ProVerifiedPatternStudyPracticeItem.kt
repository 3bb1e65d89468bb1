/*
 * Draws a full-width practice button that bundles the ids of all visible patterns and the visible
 * questions into one ProPatternPracticeRequest. Both the button colour and the request name follow
 * selectedAnswer.selectedAnswer, but cap overrides the name.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun ProVerifiedPatternStudyPracticeItem(
    visiblePatterns: List<ProVerifiedPattern>,
    visibleQuestions: List<String>,
    selectedAnswer: ProPatternStudyState,
    cap: Boolean,
    onPractice: (ProPatternPracticeRequest) -> Unit,
) {
    // True selects PatternGreen and false selects the fixed colour literal, so the button colour
    // matches the list cards.
    val color =
        if (selectedAnswer.selectedAnswer) {
            PatternGreen
        } else {
            Color(0xFFE94253)
        }

    Button(
        onClick = {
            val ids = visiblePatterns.map { it.id }
            val name =
                when {
                    cap -> "CAP 表达相关真题"
                    selectedAnswer.selectedAnswer -> "必对表达全部真题"
                    else -> "必错表达全部真题"
                }
            onPractice(ProPatternPracticeRequest(ids, visibleQuestions, name))
        },
        modifier =
            Modifier
                .fillMaxWidth()
                .height(52.dp),
        shape = RoundedCornerShape(18.dp),
        colors =
            ButtonDefaults.buttonColors(
                containerColor = color,
            ),
    ) {
        // The label is built from visibleQuestions, the same list sent in the request.
        PracticeButtonLabel(visibleQuestions)
    }
}
