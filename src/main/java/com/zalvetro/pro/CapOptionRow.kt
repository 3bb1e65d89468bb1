/*
 * Draws one answer option as its key and Italian text, tinting it green once an answer exists and
 * this option is the correct one.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

private class CapOptionRow(
    private val items: List<ProCapOption>,
    private val answer: String?,
    private val question: ProCapQuestion,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val option = items[index]
        // Any non-null answer reveals the correct option, but the chosen key itself is never
        // compared, so a wrong pick keeps the onSurface colour.
        ProChineseText(
            text = "${option.key}. ${option.italian}",
            fontWeight = FontWeight.SemiBold,
            color = if (answer != null && option.key == question.correctOptionKey) Color(0xFF16A36B) else MaterialTheme.colorScheme.onSurface,
        )
    }
}
