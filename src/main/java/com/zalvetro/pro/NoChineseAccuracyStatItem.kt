/*
 * Renders a stat card for accuracy on unassisted answers; unlike the sibling cards, the percentage
 * arrives precomputed instead of being derived from ProReadinessStats.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.TaskAlt
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class NoChineseAccuracyStatItem(
    private val noChineseAccuracy: Int,
    private val noChineseCount: Int,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // The subtitle counts only answers that used no Chinese, hint or keyword.
        StatCard("无中文正确率", "$noChineseAccuracy%", "只统计没有点过中文、提示、关键词的答题，共 $noChineseCount 题", Icons.Rounded.TaskAlt, Color(0xFF009688))
    }
}
