/*
 * Draws one centered answer row: a 17 dp close icon followed by a label, both switched to the same
 * highlight colour and heavier weight when isFalsoSelected is true. The cap flag only chooses
 * which of two label strings is shown and has no effect on colour or weight.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun FalsoAnswerRow(isFalsoSelected: Boolean, cap: Boolean) {
    Row(
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        ProChineseIcon(
            Icons.Rounded.Close, null, Modifier.size(17.dp),
            if (isFalsoSelected) Color(0xFFE94253) else profileSecondary
        )
        // Each label starts with a space, which keeps the text off the icon because the Row adds
        // no spacing between its children.
        ProChineseText(
            if (cap) " 干扰选项表达" else " 必错表达 · Falso",
            color = if (isFalsoSelected) Color(0xFFE94253) else profileText,
            fontSize = 14.sp,
            fontWeight = if (isFalsoSelected) FontWeight.Black else FontWeight.Bold
        )
    }
}
