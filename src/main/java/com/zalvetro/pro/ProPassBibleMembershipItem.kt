/*
 * Renders a tappable banner with a lock glyph that only calls the caller's onOpenMembership
 * callback. It holds no state and performs no navigation itself.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.ProPassBibleMembership(onOpenMembership: () -> Unit) {
    Surface(onClick = onOpenMembership, shape = RoundedCornerShape(22.dp), color = SoftBlue) {
        Row(modifier = Modifier.padding(15.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(text = "🔒", fontSize = 16.sp)
            // weight(1f) gives the text column all the width left after the glyph, so long copy
            // wraps instead of running past the row.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                // Fixed text: the count written in this string is a literal and is not read from
                // any value in the code.
                Text(text = "体验版可预览 3 篇，完整金句库开通 PRO 后使用", color = ProfileText, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                Text(text = "开通可高频背诵 + 离线语料包 + 上传更新。", color = ProfileSecondary, fontSize = 12.sp, lineHeight = 18.sp)
            }
        }
    }
}
