/*
 * Renders the first numbered sprint action as a lazy-list entry, reading only dailyTarget from the
 * metrics and passing taps straight to onDaily.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Checklist
import androidx.compose.runtime.Composable

internal class SprintDailyActionItem(
    private val progress: ProSprintMetrics,
    private val onDaily: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        SprintAction(
            Icons.Rounded.Checklist,
            "1  完成今日 ${progress.dailyTarget} 题",
            "分两组练，随时退出继续",
            primaryBlue,
            onDaily,
        )
    }
}
