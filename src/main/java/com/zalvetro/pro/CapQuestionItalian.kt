/*
 * Renders the question's Italian text as a semibold titleMedium heading inside a lazy list item,
 * through the shared ProChineseText composable.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

private class CapQuestionItalian(private val question: ProCapQuestion) {
    @Composable
    fun LazyItemScope.Content() {
        ProChineseText(
            text = question.italian,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
