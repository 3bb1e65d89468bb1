/*
 * Renders the label for the weak-topic toggle: the instance holds the weak flag, and calling it as
 * a composable picks the wording from that flag.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

private class ProEasyLearnWeakLabel(
    private val weak: Boolean
) {
    @Composable
    operator fun invoke() {
        // The color is one fixed value in both states, so unlike the completed label only the
        // wording shows the flag.
        ProChineseText(if (weak) "已加入薄弱" else "加入薄弱", Modifier.padding(vertical = 15.dp), Color(0xFFE47D2C), fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
    }
}
