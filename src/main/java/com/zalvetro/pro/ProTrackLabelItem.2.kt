package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class ProTrackLabelItem(private val track: ProTrack) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // A fixed Chinese preview prefix joined to the track label, highlighted in primaryBlue.
        ProChineseText(text = "课程预览 · " + track.label, color = primaryBlue, fontWeight = FontWeight.Bold)
    }
}
