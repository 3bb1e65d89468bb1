/*
 * Draws a small 14dp speaker icon whose tint shows readiness, primaryBlue when speechReady is true
 * and profileSecondary otherwise. It has no click handling of its own.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ExamTerminalSpeechIcon(
    speechReady: Boolean,
) {
    ProChineseIcon(
        imageVector = Icons.Rounded.VolumeUp,
        contentDescription = "播放意大利语",
        modifier = Modifier.size(14.dp),
        tint = if (speechReady) primaryBlue else profileSecondary,
    )
}
