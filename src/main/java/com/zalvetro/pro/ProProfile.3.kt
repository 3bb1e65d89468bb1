package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Stateless card: both buttons pass straight to the caller's callbacks, and the mascot depends
 * only on the track.
 */
@Composable
private fun SupportCard(track: ProTrack, onContact: () -> Unit, onReview: () -> Unit) {
    Surface(
        shape = RoundedCornerShape(28.dp),
        color = cardBackground,
        border = BorderStroke(1.dp, primaryBlue.copy(alpha = 0.18f))
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(13.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Background comes before padding, so the circle fills the full 68dp and the image
                // sits 3dp inside it, drawn at 62dp.
                ProAssetImage(
                    path = mascotPath(track),
                    contentDescription = "Pro 学习伙伴",
                    modifier = Modifier
                        .size(68.dp)
                        .background(softBlue, CircleShape)
                        .padding(3.dp)
                )
                // The weight gives this column all the width left after the 68dp image and 13dp
                // gap, so long text wraps instead of widening the row.
                Column(modifier = Modifier.padding(start = 13.dp).weight(1f)) {
                    ProChineseText("支持 Pro 学习伙伴", color = profileText, fontSize = 19.sp, fontWeight = FontWeight.Black)
                    ProChineseText("如果考Patente帮到你，给个评分会帮更多考 Patente 的人看到它。", color = profileSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
            }
            // Both buttons take weight 1f, so they split the row's width equally after the 10dp
            // gap.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Button(
                    onClick = onReview,
                    colors = ButtonDefaults.buttonColors(containerColor = primaryBlue),
                    shape = RoundedCornerShape(16.dp),
                    modifier = Modifier.weight(1f).height(48.dp)
                ) { ProChineseText("应用评分入口筹备中", fontWeight = FontWeight.Black) }
                Button(
                    onClick = onContact,
                    colors = ButtonDefaults.buttonColors(containerColor = softBlue, contentColor = primaryBlue),
                    shape = RoundedCornerShape(16.dp),
                    modifier = Modifier.weight(1f).height(48.dp)
                ) { ProChineseText("联系入口筹备中", fontWeight = FontWeight.Black) }
            }
        }
    }
}
