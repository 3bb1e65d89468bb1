/*
 * Builds one lazy-list item that passes the globalStatsError text and the onRefreshGlobal callback
 * together to RadarUnavailable.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class GlobalStatsErrorItem(
    private val globalStatsError: String,
    private val onRefreshGlobal: () -> Unit,
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        RadarUnavailable(globalStatsError, onRefreshGlobal)
    }
}
