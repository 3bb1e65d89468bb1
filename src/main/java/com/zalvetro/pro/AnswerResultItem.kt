/*
 * Shows a bold verdict line by comparing the committed answer with question.answer.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
fun LazyItemScope.AnswerResultItem(
    question: ProQuestion,
    answer: MutableState<Boolean?>,
) {
    // Text and color use the same equality test, so they always agree; a null answer never equals
    // the Boolean question.answer and shows as wrong.
    ProChineseText(
        text = if (answer.value == question.answer) "✓ 这次答对了，再想一遍理由" else "✕ 还需要理解，回看下面的原因",
        color = if (answer.value == question.answer) SuccessGreen else ErrorRed,
        fontWeight = FontWeight.Bold,
    )
}
