/*
 * Renders a question in a lazy list item as its Italian text followed by a bold correct-answer
 * line, VERO for true and FALSO for false.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class ProPracticeSessionQuestionItem(private val question: ProQuestion) {
    @Composable
    fun LazyItemScope.Content() {
        ProChineseText(text = question.italian)
        ProChineseText(text = "正确答案：${if (question.answer) "VERO" else "FALSO"}", fontWeight = FontWeight.Bold)
    }
}
