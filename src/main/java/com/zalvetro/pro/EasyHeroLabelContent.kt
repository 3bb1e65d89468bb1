/*
 * Draws a single centred label in bold blue Chinese text with vertical padding, for use as the
 * caption of an easy-learning hero area.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class EasyHeroLabelContent(
    private val label: String
) {
    @Composable
    operator fun invoke() {
        // The 9.dp vertical padding surrounds the text itself, and it is applied before any
        // background.
        ProChineseText(label, Modifier.padding(vertical = 9.dp), color = primaryBlue, fontSize = 11.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
    }
}
