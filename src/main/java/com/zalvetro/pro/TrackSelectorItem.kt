/*
 * A lazy-list item that shows TrackSelector for the given track and reports the user's chosen
 * ProTrack through selectTrack.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class TrackSelectorItem(
    private val track: ProTrack,
    private val selectTrack: (ProTrack) -> Unit
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(columnScope: LazyItemScope) {
        TrackSelector(track = track, onSelect = selectTrack, true)
    }
}
