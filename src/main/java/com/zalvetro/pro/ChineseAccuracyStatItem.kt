/*
 * Renders one lazy-list stat card for accuracy on answers that used Chinese text, computed by
 * ProReadinessStats.accuracy over stats.chinese.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Description
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class ChineseAccuracyStatItem(
    private val stats: ProReadinessStats,
    private val chineseCount: Int,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // The view count is passed in by the caller rather than read from stats.
        StatCard("中文正确率", "${stats.accuracy(stats.chinese)}%", "看过中文 $chineseCount 次；能看懂中文不代表能考试", Icons.Rounded.Description, Color(0xFF2196F3))
    }
}
