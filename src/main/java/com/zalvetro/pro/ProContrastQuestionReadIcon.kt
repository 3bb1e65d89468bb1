/*
 * Draws a rounded read-aloud icon tinted textBlue, with an accessibility description built from a
 * fixed Chinese phrase followed by the given label.
 */
package com.zalvetro.pro

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.RecordVoiceOver
import androidx.compose.runtime.Composable

internal class ProContrastQuestionReadIcon(private val label: String) {
    @Composable
    fun Content() {
        ProChineseIcon(
            imageVector = Icons.Rounded.RecordVoiceOver,
            contentDescription = proChineseDescription("朗读题目 $label"),
            tint = textBlue,
        )
    }
}
