/*
 * Draws the counterpart of the falso row for the other answer: a 17 dp check icon and a label,
 * centered with 12 dp of vertical padding, switching to PatternGreen and Black weight only while
 * isVeroSelected is true.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun VeroAnswerRow(isVeroSelected: Boolean, cap: Boolean) {
    Row(
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Icon and text test the same flag, so they switch together; when unselected, the icon
        // uses profileSecondary while the text uses profileText.
        ProChineseIcon(
            Icons.Rounded.Check, null, Modifier.size(17.dp),
            if (isVeroSelected) PatternGreen else profileSecondary
        )
        // Here too, cap picks only the label text, and the weight falls back to Bold when
        // unselected.
        ProChineseText(
            if (cap) " 正确选项表达" else " 必对表达 · Vero",
            color = if (isVeroSelected) PatternGreen else profileText,
            fontSize = 14.sp,
            fontWeight = if (isVeroSelected) FontWeight.Black else FontWeight.Bold
        )
    }
}
