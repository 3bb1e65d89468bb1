package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Clickable dashboard card: tinted round icon, title and value, and a forward arrow.
@Composable private fun DashboardAction(
    title: String,
    value: String,
    icon: ImageVector,
    tint: Color,
    modifier: Modifier,
    onClick: () -> Unit
) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(28.dp),
        color = CardBackground,
        border = BorderStroke(1.dp, CardBorder),
        modifier = modifier.height(92.dp)
    ) {
        Row(
            modifier = Modifier.padding(15.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Order matters: the size is fixed first, then the circle is filled, then the padding
            // shrinks the glyph inside it, leaving 43 - 2 × 10 = 23dp of icon in a 43dp tinted
            // circle.
            ProChineseIcon(
                icon,
                contentDescription = null,
                modifier = Modifier
                    .size(43.dp)
                    .background(tint.copy(alpha = 0.11f), CircleShape)
                    .padding(10.dp),
                tint = tint
            )
            // The weight(1f) gives this column all the width the two icons leave, so the arrow
            // stays at the right edge and a long title is cut with an ellipsis instead of pushing
            // the arrow out.
            Column(
                modifier = Modifier
                    .padding(start = 10.dp)
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                ProChineseText(
                    title,
                    color = profileText,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Black,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                ProChineseText(value, color = tint, fontSize = 19.sp, fontWeight = FontWeight.Black, maxLines = 1)
            }
            // The auto-mirrored arrow flips in right-to-left layouts; it has no description
            // because the whole card is the click target.
            ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowForward, contentDescription = null, tint = profileSecondary, modifier = Modifier.size(17.dp))
        }
    }
}

@Composable fun ProProfileSettingsGroup(
    title: String,
    color: Color = SoftBlue,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color, RoundedCornerShape(24.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start
    ) {
        ProChineseText(title, color = profileSecondary, fontSize = 13.sp, fontWeight = FontWeight.Black, modifier = Modifier.padding(start = 7.dp, bottom = 3.dp))
        // Content runs in this column's scope, so its children also get the 2dp spacing, after the
        // title.
        content()
    }
}
