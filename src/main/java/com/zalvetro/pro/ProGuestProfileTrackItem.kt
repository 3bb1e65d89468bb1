/*
 * Puts TrackSelector into a lazy list item, passing the track and the selection callback through
 * unchanged.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
private fun LazyItemScope.ProGuestProfileTrackItem(track: ProTrack, selectTrack: (ProTrack) -> Unit) {
    TrackSelector(track, selectTrack)
}
