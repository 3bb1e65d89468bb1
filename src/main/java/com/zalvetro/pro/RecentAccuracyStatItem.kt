/*
 * Renders a stat card summarising stats.recent, the window its title labels as the latest 120
 * answers.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Update
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class RecentAccuracyStatItem(
    private val stats: ProReadinessStats,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // An empty recent list shows a not-yet-practised label instead of a mistake count, while
        // the subtitle still calls accuracy on that list.
        StatCard("最近120题表现", if (stats.recent.isEmpty()) "还没练" else "${stats.recentMistakes} 错", "${stats.accuracy(stats.recent)}% 正确率", Icons.Rounded.Update, Color(0xFF9C27B0))
    }
}
