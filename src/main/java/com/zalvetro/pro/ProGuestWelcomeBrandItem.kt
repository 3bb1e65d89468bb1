/*
 * Supplies one lazy-list item that renders ProBrandScene for the track fixed at construction.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProGuestWelcomeBrandItem(
    private val track: ProTrack,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ProBrandScene(track = track)
    }
}
