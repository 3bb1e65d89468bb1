/*
 * Renders the label for a learned-status toggle: the instance holds the completed flag, and
 * calling it as a composable picks both the wording and the text color from that flag.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

private class ProEasyLearnCompletedLabel(
    private val completed: Boolean
) {
    @Composable
    operator fun invoke() {
        ProChineseText(if (completed) "已学会" else "标记学会", Modifier.padding(vertical = 15.dp), if (completed) Color.White else primaryBlue, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
    }
}
