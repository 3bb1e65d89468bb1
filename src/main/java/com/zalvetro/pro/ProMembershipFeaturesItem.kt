/*
 * Lazy-list item adapter: invoking it with any LazyItemScope just renders ProMembershipFeatures
 * for the stored track.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProMembershipFeaturesItem(
    private val track: ProTrack
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ProMembershipFeatures(track)
    }
}
