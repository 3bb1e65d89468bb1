/*
 * Shows the easy-learn card for a track, and any tap on it passes the fixed route "lessons" to the
 * open callback.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProCapHomeEasyLearnItem(
    private val track: ProTrack,
    private val open: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        ProHomeEasyLearnCard(
            track = track,
            onOpen = { open("lessons") },
        )
    }
}
