/*
 * Shows one text line from RecentStats; for example, count 20, mistakes 3 and accuracy 85 give
 * "已记录 20 题 · 错 3 题 · 正确率 85%".
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class ProRecentStatsItem(
    private val stats: ProPracticeProgress.RecentStats
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ProChineseText(
            text = "已记录 ${stats.count} 题 · 错 ${stats.mistakes} 题 · 正确率 ${stats.accuracy}%"
        )
    }
}
