/*
 * Lays out the body of one home feature card as a column with a round icon at the top and a title
 * and subtitle under it. The icon comes from proHomeFeatureIcon, looked up by the feature's id,
 * while both text lines are read straight from the HomeFeature, so the caller passes only the
 * feature.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Card body of a home feature tile: round icon on top, title and subtitle below. */
@Composable
internal fun ColumnScope.HomeFeatureCardContent(
    feature: HomeFeature
) {
    // The 132 dp minimum height together with SpaceBetween pins the icon to the top and the text
    // block to the bottom, so cards with short text still line up; longer text makes the card grow
    // past the minimum.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 132.dp)
            .padding(15.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        // Background is applied before padding, so the full 38 dp circle is filled and the glyph
        // is inset 8 dp on each side, leaving about 22 dp for it; the null content description
        // marks it as decorative, next to the title text.
        ProChineseIcon(
            imageVector = proHomeFeatureIcon(feature.id),
            contentDescription = null,
            tint = textBlue,
            modifier = Modifier
                .size(38.dp)
                .background(softBlue, CircleShape)
                .padding(8.dp)
        )
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            ProChineseText(
                text = feature.title,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.Black
            )
            ProChineseText(
                text = feature.subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
