package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Shows only the track's label, bold in textBlue; no other track field is read.
 */
private class ProTrackLabelItem(
    private val track: ProTrack
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ProChineseText(
            text = track.label,
            color = textBlue,
            fontWeight = FontWeight.Bold
        )
    }
}
