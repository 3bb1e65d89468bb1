/*
 * Renders the second numbered sprint action, whose subtitle counts the pending wrong questions,
 * and passes taps to onWrong.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.History
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class SprintWrongActionItem(
    private val progress: ProSprintMetrics,
    private val onWrong: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        SprintAction(
            Icons.Rounded.History,
            "2  复习错题",
            "${progress.wrongIds.size} 道待消化，按错因先清弱点",
            Color(0xFFF59E0B),
            onWrong,
        )
    }
}
