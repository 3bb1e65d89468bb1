/*
 * Places ProCapMainGoalSelector in a lazy list and forwards the track-selection callback
 * unchanged.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProCapMainGoalSelectorItem(
    private val select: (ProTrack) -> Unit
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        ProCapMainGoalSelector(select)
    }
}
