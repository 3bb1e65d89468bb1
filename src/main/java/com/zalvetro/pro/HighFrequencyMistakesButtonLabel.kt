/*
 * Builds the label for a practice button: a play-arrow icon, a 6 dp gap, then bold 13 sp text that
 * embeds the size of the hardest list.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.HighFrequencyMistakesButtonLabel(hardest: List<ProMistakeQuestion>) {
    ProChineseIcon(Icons.Rounded.PlayArrow, null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(6.dp))
    // The count is read from hardest.size on each composition, so an empty list shows 0; this
    // label does not enable or disable anything itself.
    ProChineseText("开始练习 Top 10 全部错题 (${hardest.size} 题)", fontSize = 13.sp, fontWeight = FontWeight.Black)
}
