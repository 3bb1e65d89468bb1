/*
 * Adapts TrackSelector to a ColumnScope composable lambda. It passes the current track and
 * forwards selections unchanged, so the caller keeps ownership of the chosen track.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal class ProfileSettingsTrackContent(
    private val track: ProTrack,
    private val selectTrack: (ProTrack) -> Unit
) : @Composable (ColumnScope) -> Unit{
    @Composable
    override fun invoke(scope: ColumnScope) {
        TrackSelector(track = track, onSelect = selectTrack)
    }
}
