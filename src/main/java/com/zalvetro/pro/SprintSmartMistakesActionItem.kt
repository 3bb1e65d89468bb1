/*
 * Renders the one unnumbered sprint action with fixed texts, so it needs no metrics, only the
 * onSmartMistakes callback.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class SprintSmartMistakesActionItem(
    private val onSmartMistakes: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        SprintAction(
            Icons.Rounded.AutoAwesome,
            "智能错题",
            "先巩固自己的错题和不确定的题",
            Color(0xFF05AFA2),
            onSmartMistakes,
        )
    }
}
