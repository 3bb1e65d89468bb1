/*
 * Draws one row for a trap category: a round warning badge, the category title and subtitle, the
 * question count and a forward arrow. It keeps no state and takes no click handler itself. The
 * rows list is read only for its size.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class CategoryRowContent(private val rows: List<ProMistakeQuestion>, private val category: ProTrapCategory) {
    @Composable
    operator fun invoke() {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The badge is a fixed 44dp circle, and the Box centres the 22dp icon inside it.
            Surface(modifier = Modifier.size(44.dp), shape = CircleShape, color = softBlue) {
                Box(contentAlignment = Alignment.Center) { ProChineseIcon(Icons.Rounded.Warning, null, Modifier.size(22.dp), primaryBlue) }
            }
            // weight(1f) gives the text column all width left over after the badge, count, spacer
            // and arrow, which pushes those last three to the row's end.
            Column(Modifier.padding(start = 14.dp).weight(1f)) {
                // Title and subtitle are stacked with no spacing of their own, so their gap comes
                // only from the text styles.
                ProChineseText(category.title, color = profileText, fontSize = 16.sp, fontWeight = FontWeight.Black)
                ProChineseText(category.subtitle, color = profileSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
            // This shows rows.size, so an empty list reads as 0 questions.
            ProChineseText("${rows.size} 题", color = primaryBlue, fontSize = 13.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.width(6.dp))
            // The arrow has a null content description, so it is left out of accessibility output.
            ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowForward, null, Modifier.size(18.dp), profileSecondary)
        }
    }
}
