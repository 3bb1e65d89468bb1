/*
 * Renders one lazy-list stat card for accuracy on hinted answers, computed by stats.accuracy over
 * stats.hints.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lightbulb
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class HintAccuracyStatItem(
    private val stats: ProReadinessStats,
    private val hintCount: Int,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // hintCount comes from the caller, separate from the list that yields the percentage.
        StatCard("提示正确率", "${stats.accuracy(stats.hints)}%", "用过提示 $hintCount 次", Icons.Rounded.Lightbulb, Color(0xFFFF8D31))
    }
}
