/*
 * Renders a small gray label inside a lazy list item, giving the question's official number and
 * its source version.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private class CapQuestionSourceLabel(private val question: ProCapQuestion) {
    @Composable
    fun LazyItemScope.Content() {
        ProChineseText(
            text = "官方题 ${question.officialNumber} · 来源 ${question.sourceVersion}",
            style = MaterialTheme.typography.labelSmall,
            color = Color.Gray,
        )
    }
}
