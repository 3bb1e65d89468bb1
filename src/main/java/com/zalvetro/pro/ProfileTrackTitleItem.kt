/*
 * Lazy-list item composable that shows a large title, built from a fixed heading followed by the
 * track's label, in the theme's titleLarge text style.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

private class ProfileTrackTitleItem(
    private val track: ProTrack
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ProChineseText(
            text = "车辆与部件识别 · ${track.label}",
            style = MaterialTheme.typography.titleLarge
        )
    }
}
