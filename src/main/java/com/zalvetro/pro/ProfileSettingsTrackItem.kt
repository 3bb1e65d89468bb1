package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Lazy list item for the track selector, in a softBlue group.
 */
internal class ProfileSettingsTrackItem(
    private val track: ProTrack,
    private val selectTrack: (ProTrack) -> Unit
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ProProfileSettingsGroup(title = "学习目标", color = softBlue, content = { ProfileSettingsTrackContent(track = track, selectTrack = selectTrack)(this) })
    }
}
