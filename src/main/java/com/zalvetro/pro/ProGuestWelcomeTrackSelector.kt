/*
 * Lazy-list item showing the track selector for a fixed current track, forwarding each selection
 * to selectTrack.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProGuestWelcomeTrackSelector(
    private val track: ProTrack,
    private val selectTrack: (ProTrack) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        TrackSelector(track = track, onSelect = selectTrack)
    }
}
