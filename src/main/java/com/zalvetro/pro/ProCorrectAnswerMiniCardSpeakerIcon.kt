/*
 * Draws a 17 dp speaker icon for a correct-answer keyword, with an accessibility description that
 * names the keyword's word.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ProCorrectAnswerMiniCardSpeakerIcon(
    keyword: ProPracticeWordMeaning,
    speechReady: Boolean
) {
    // The tint is textBlue only when speechReady is true; otherwise it falls back to the theme's
    // onSurfaceVariant color.
    ProChineseIcon(
        imageVector = Icons.AutoMirrored.Rounded.VolumeUp,
        contentDescription = "播放 ${keyword.word}",
        modifier = Modifier.size(17.dp),
        tint = if (speechReady) textBlue else MaterialTheme.colorScheme.onSurfaceVariant
    )
}
