/*
 * Places the track selector as a home lazy-list item, passing the current track and selection
 * callback with manual selection allowed.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProCapHomeTrackItem(
    private val track: ProTrack,
    private val selectTrack: (ProTrack) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
                    TrackSelector(track, selectTrack, allowManual = true)
    }
}
