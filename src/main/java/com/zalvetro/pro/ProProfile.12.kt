package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Settings row that pairs a title and subtitle with an icon and a switch.
@Composable
fun ProProfileSettingsToggle(title: String, subtitle: String, icon: ImageVector, checked: Boolean, tint: Color = primaryBlue, changed: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // Background is applied before padding, so the tinted circle fills the whole 42dp and the
        // icon sits inside at 42 - 2×10 = 22dp. The tint is reused at 11% alpha for the circle.
        ProChineseIcon(icon, null, Modifier.size(42.dp).background(tint.copy(.11f), CircleShape).padding(10.dp), tint)
        // weight(1f) lets the text take the remaining width, keeping the switch pinned to the end.
        Column(Modifier.padding(horizontal = 12.dp).weight(1f)) { ProChineseText(title, color = profileText, fontSize = 16.sp, fontWeight = FontWeight.Black); ProChineseText(subtitle, color = profileSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold) }
        Switch(checked, changed, Modifier.proChineseSemantics(title), colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = primaryBlue))
    }
}
