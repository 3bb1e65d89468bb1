/*
 * Renders a track's label as bold text for lazy-list rows, in two variants that differ in colour
 * and prefix.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * This file-private variant draws track.label alone in textBlue.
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

/**
 * This internal variant, visible across the module, prefixes the label with a fixed preview phrase
 * and draws it in primaryBlue.
 */
internal class ProTrackPreviewLabelItem(private val track: ProTrack) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ProChineseText(text = "课程预览 · " + track.label, color = primaryBlue, fontWeight = FontWeight.Bold)
    }
}
