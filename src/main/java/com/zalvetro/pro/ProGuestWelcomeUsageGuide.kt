/*
 * Lazy-list item rendering the usage-guide entry for a fixed track, under a constant title.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProGuestWelcomeUsageGuide(
    private val track: ProTrack,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ProUsageGuideEntry(
            track = track,
            title = "开始体验 · 一题学会使用",
        )
    }
}
