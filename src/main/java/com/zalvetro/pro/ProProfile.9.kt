package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.WorkspacePremium
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Tappable membership card. The expiry is read only when active is true; otherwise a fixed
 * invitation line is shown.
 */
@Composable
private fun MembershipEntry(
    active: Boolean,
    expiry: String,
    onClick: () -> Unit,
) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(28.dp),
        color = cardBackground,
        border = BorderStroke(1.dp, cardBorder),
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Background is applied before padding, so the circle fills the full 49dp while the
            // glyph gets 49 − 2 × 11 = 27dp.
            ProChineseIcon(
                imageVector = Icons.Rounded.WorkspacePremium,
                contentDescription = null,
                modifier = Modifier
                    .size(49.dp)
                    .background(softBlue, CircleShape)
                    .padding(11.dp),
                tint = primaryBlue,
            )
            // weight(1f) takes the leftover width, keeping the arrow at the far edge.
            Column(
                modifier = Modifier
                    .padding(horizontal = 13.dp)
                    .weight(1f),
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                ProChineseText(
                    text = "考前冲刺包",
                    color = profileText,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Black,
                )
                ProChineseText(
                    text = if (active) {
                        buildString {
                            append("会员已开通")
                            // A blank expiry shows the status text alone, so no trailing " · "
                            // separator is left dangling.
                            if (expiry.isNotBlank()) {
                                append(" · ").append(expiry)
                            }
                        }
                    } else {
                        "查看 Pro 会员与试用"
                    },
                    color = profileSecondary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                )
            }
            // The auto-mirrored arrow flips in right-to-left layouts.
            ProChineseIcon(
                imageVector = Icons.AutoMirrored.Rounded.ArrowForward,
                contentDescription = null,
                modifier = Modifier.size(19.dp),
                tint = profileSecondary,
            )
        }
    }
}
