/*
 * Builds one lazy-list item for the site-wide mistake radar as a SmartRouteRow whose badge count
 * is the number of global stat rows.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.TrackChanges
import androidx.compose.runtime.Composable

private class GlobalRouteItem(
    private val globalRows: List<Pair<ProGlobalWrongStat, ProMistakeQuestion>>,
    private val onOpenHighFrequency: () -> Unit,
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        SmartRouteRow(
            Icons.Rounded.TrackChanges,
            primaryBlue,
            "全站错题雷达与盲区警示",
            "查看高频易错题型分类与避坑指南",
            globalRows.size,
            onOpenHighFrequency,
        )
    }
}
