/*
 * Renders a home action card showing ProDirectionStats, and forwards clicks to onDirection.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.runtime.Composable

private class ProDirectionItem(
    private val stats: ProDirectionStats,
    private val onDirection: () -> Unit
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        HomeActionCard(
            icon = Icons.AutoMirrored.Rounded.ArrowForward,
            title = "左右方向",
            subtitle = if (stats.total == 0) "还没练" else "${stats.accuracy}% · 已练 ${stats.total} 题",
            onClick = onDirection
        )
    }
}
