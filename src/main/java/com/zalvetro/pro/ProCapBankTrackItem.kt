package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// List item showing the track selector preset to the CAP KB track.
internal class ProCapBankTrackItem(
    private val change: (ProTrack) -> Unit,
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The shown track is always CAP_KB here, and change receives whatever track the user
        // picks.
        TrackSelector(ProTrack.CAP_KB, change)
    }
}
