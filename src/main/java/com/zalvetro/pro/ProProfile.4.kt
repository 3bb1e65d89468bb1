package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// A horizontal row of feature cards, each with an icon, a status label, a title and a subtitle.
@Composable
private fun FeatureRow(
    features: List<ProProfileFeature>,
    free: Boolean,
    isPro: Boolean,
    onClick: (String) -> Unit
) {
    // Min intrinsic height lets each card's fillMaxHeight stretch to the tallest card, so every
    // card in the row ends up the same height.
    Row(
        modifier = Modifier.height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        features.forEach { feature ->
            // A card is locked when the feature is not free and the user has no membership.
            val locked = !free && !isPro
            val tint = if (locked) Color(0xFFF28A23) else PrimaryBlue
            Surface(
                onClick = remember(onClick, feature) { { onClick(feature.route) } },
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                shape = RoundedCornerShape(20.dp),
                color = tint.copy(alpha = if (free) 0.035f else 0.07f),
                border = BorderStroke(1.dp, tint.copy(alpha = 0.12f))
            ) {
                // heightIn sits inside the 12dp padding, so a card is at least 144 + 2 × 12 =
                // 168dp tall.
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(12.dp)
                        .heightIn(min = 144.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        ProChineseIcon(
                            feature.icon,
                            contentDescription = null,
                            modifier = Modifier
                                .size(34.dp)
                                .background(tint.copy(alpha = 0.12f), CircleShape)
                                .padding(8.dp),
                            tint = tint
                        )
                        Spacer(Modifier.weight(1f))
                        // Three states: locked is checked first, the free label shows only when
                        // free is true, and the third label means not free but isPro.
                        ProChineseText(
                            if (locked) "会员" else if (free) "免费" else "已解锁",
                            modifier = Modifier
                                .background(tint.copy(alpha = 0.10f), CircleShape)
                                .padding(horizontal = 7.dp, vertical = 4.dp),
                            color = tint,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    ProChineseText(
                        feature.title,
                        color = profileText,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                    ProChineseText(
                        feature.subtitle,
                        color = profileSecondary,
                        fontSize = 12.sp,
                        lineHeight = 17.sp
                    )

                    // The weighted spacer pushes the action row to the bottom, so action rows line
                    // up across cards with different subtitle lengths.
                    Spacer(Modifier.weight(1f))
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // The weighted text takes the leftover width and pushes the arrow to the
                        // end.
                        ProChineseText(
                            if (locked) "开通会员" else "进入功能",
                            modifier = Modifier.weight(1f),
                            color = tint,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold
                        )
                        ProChineseIcon(
                            Icons.AutoMirrored.Rounded.ArrowForward,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = tint
                        )
                    }
                }
            }
        }
        // Keeps a lone card at half width.
        if (features.size == 1) {
            Spacer(Modifier.weight(1f))
        }
    }
}
