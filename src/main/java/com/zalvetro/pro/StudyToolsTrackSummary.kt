/*
 * Renders a small grey caption that shows the number of cards and the track's label, followed by a
 * fixed phrase.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class StudyToolsTrackSummary(
    private val cards: List<ProQuestion>,
    private val track: ProTrack
) {
    @Composable operator fun invoke(scope: LazyItemScope) {
        ProChineseText(
            text = "${cards.size} 张 · ${track.label} · 保留适用条件",
            color = Color.Gray,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
