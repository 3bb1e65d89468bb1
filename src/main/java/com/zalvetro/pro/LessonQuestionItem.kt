/*
 * Lazy-list item that shows a question's official number as a small label above its Italian text
 * in titleMedium style.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class LessonQuestionItem(private val question: ProQuestion) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The number is inserted as-is after a fixed prefix.
        ProChineseText("官方题号 ${question.officialNumber}", style = androidx.compose.material3.MaterialTheme.typography.labelSmall)
        ProChineseText(question.italian, style = androidx.compose.material3.MaterialTheme.typography.titleMedium)
    }
}
