/*
 * Renders a home action card summarising RecentStats, and forwards clicks to onNoChinese.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Translate
import androidx.compose.runtime.Composable

private class ProNoChineseActionItem(
    private val stats: ProPracticeProgress.RecentStats,
    private val onNoChinese: () -> Unit
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        HomeActionCard(
            icon = Icons.Rounded.Translate,
            title = "无中文能力",
            subtitle = if (stats.count == 0) "还没有无中文练习记录" else "${stats.accuracy}% · 已练 ${stats.count} 题",
            onClick = onNoChinese
        )
    }
}
