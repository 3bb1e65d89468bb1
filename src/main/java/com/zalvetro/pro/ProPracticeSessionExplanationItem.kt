/*
 * Wraps an explanation so a lazy list item can show it through ProExplanationContent.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProPracticeSessionExplanationItem(private val explanation: ProExplanation) {
    @Composable
    fun LazyItemScope.Content() {
        ProExplanationContent(explanation = explanation)
    }
}
