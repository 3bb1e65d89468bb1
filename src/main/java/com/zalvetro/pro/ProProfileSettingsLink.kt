/*
 * Lays out one full-width settings row: a tinted circular icon, a title that fills the leftover
 * width, a smaller value label and a trailing forward arrow, all vertically centred.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForwardIos
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The tint colours both the leading icon and its faded circle; the row itself has no click handler
 * here.
 */
@Composable
fun ProProfileSettingsLink(icon: ImageVector, title: String, value: String, tint: Color) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Background is applied before padding, so the 42dp circle is filled and the glyph is
        // drawn in the inner 42 − 2×10 = 22dp.
        ProChineseIcon(
            icon,
            null,
            modifier = Modifier.size(42.dp).background(tint.copy(alpha = 0.11f), CircleShape).padding(10.dp),
            tint = tint,
        )
        // Weight 1f gives the title all width the other children leave, pushing the value and
        // arrow to the row's end.
        ProChineseText(
            title,
            modifier = Modifier.padding(start = 12.dp).weight(1f),
            color = ProfileText,
            fontSize = 16.sp,
            fontWeight = FontWeight.Black,
        )
        ProChineseText(
            value,
            modifier = Modifier.padding(horizontal = 8.dp),
            color = ProfileSecondary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
        // The auto-mirrored arrow flips direction in right-to-left layouts.
        ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowForwardIos, null, modifier = Modifier.size(15.dp), tint = ProfileSecondary)
    }
}
