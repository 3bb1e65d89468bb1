package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Small card holding a tinted circular icon beside a value and its title.
@Composable
private fun StatTile(title: String, value: String, icon: ImageVector, tint: Color, modifier: Modifier) {
    // Fixed 82dp height leaves 54dp inside the 14dp row padding for the icon and the two text
    // lines.
    Surface(
        modifier
            .height(82.dp),
        RoundedCornerShape(24.dp),
        cardBackground,
        border = BorderStroke(1.dp, cardBorder)
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // Background is applied before padding, so the faint circle fills all 39dp while the
            // glyph is inset to 21dp (39 - 2 × 9).
            ProChineseIcon(
                icon, null, Modifier
                    .size(39.dp)
                    .background(tint.copy(alpha = .11f), CircleShape)
                    .padding(9.dp), tint
            )
            Column(Modifier.padding(start = 11.dp)) {
                // Value and title are each held to one line so the text stays within the fixed
                // tile height.
                ProChineseText(value, fontSize = 20.sp, fontWeight = FontWeight.Black, color = profileText, maxLines = 1)
                ProChineseText(title, fontSize = 11.sp, fontWeight = FontWeight.Bold, color = profileSecondary, maxLines = 1)
            }
        }
    }
}
