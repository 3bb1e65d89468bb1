package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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

// Tappable settings card: tinted icon, title and value, and a chevron.
@Composable
fun ProProfileSettingsLink(title: String, value: String, icon: ImageVector, tint: Color = PrimaryBlue, onClick: () -> Unit) {
    // A transparent Surface keeps the click and its ripple clipped to the 18dp rounded shape
    // without painting a fill.
    Surface(
        onClick = onClick,
        color = Color.Transparent,
        shape = RoundedCornerShape(18.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Padding comes after the background, so the tint circle fills the full 42dp while the
            // icon is inset to 42 - 2*10 = 22dp.
            ProChineseIcon(
                icon,
                null,
                Modifier
                    .size(42.dp)
                    .background(tint.copy(alpha = 0.11f), CircleShape)
                    .padding(10.dp),
                tint,
            )
            // weight(1f) takes the width left after the icon and chevron, so long text wraps here
            // and the chevron stays at the end.
            Column(Modifier.padding(start = 12.dp).weight(1f)) {
                ProChineseText(title, color = ProfileText, fontWeight = FontWeight.Black, fontSize = 16.sp)
                ProChineseText(value, color = ProfileSecondary, fontWeight = FontWeight.Bold, fontSize = 12.sp)
            }
            ProChineseText("›", color = tint, fontWeight = FontWeight.Black, fontSize = 24.sp)
        }
    }
}

// Read-only settings row: tinted icon with title and value.
@Composable
fun ProProfileSettingsValue(title: String, value: String, icon: ImageVector, tint: Color = PrimaryBlue) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Transparent, RoundedCornerShape(18.dp))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Same 42dp circle with a 22dp icon as the link row, so both row types line up.
        ProChineseIcon(
            icon,
            null,
            Modifier
                .size(42.dp)
                .background(tint.copy(alpha = 0.11f), CircleShape)
                .padding(10.dp),
            tint,
        )
        Column(Modifier.padding(start = 12.dp).weight(1f)) {
            ProChineseText(title, color = ProfileText, fontWeight = FontWeight.Black, fontSize = 16.sp)
            ProChineseText(value, color = ProfileSecondary, fontWeight = FontWeight.Bold, fontSize = 12.sp)
        }
    }
}
