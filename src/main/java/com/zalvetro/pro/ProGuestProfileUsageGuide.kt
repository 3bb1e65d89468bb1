/*
 * Wraps ProUsageGuideEntry for a lazy list item and forwards the track unchanged.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ProGuestProfileUsageGuide(track: ProTrack) {
    ProUsageGuideEntry(track = track)
}
