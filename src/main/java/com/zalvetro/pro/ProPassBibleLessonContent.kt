/*
 * Lays out the body of one lesson card as a row. On the left is a circular icon, in the middle a
 * text column with category, title and a summary of up to three lines, and on the right an arrow.
 * hasAccess changes only the left icon's glyph and colors: an open book on softBlue, or a white
 * lock on primaryBlue. The text shows either way.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.Book
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ProPassBibleLessonContent(
    hasAccess: Boolean,
    lesson: ProBibleLesson,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Modifier order matters here. size fixes the box at 44dp, background fills that whole box
        // with the circle, and the later 10dp padding leaves a 24dp area for the glyph.
        ProChineseIcon(
            imageVector = if (hasAccess) Icons.Rounded.Book else Icons.Rounded.Lock,
            contentDescription = null,
            modifier = Modifier
                .size(44.dp)
                .background(if (hasAccess) softBlue else primaryBlue, CircleShape)
                .padding(10.dp),
            tint = if (hasAccess) textBlue else Color.White,
        )
        // weight(1f) gives the column all the width left over after both icons, so long text wraps
        // instead of pushing the arrow out of the row.
        Column(
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .weight(1f),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            ProChineseText(
                lesson.category,
                color = textBlue,
                fontSize = 11.sp,
                fontWeight = FontWeight.Black,
            )
            ProChineseText(
                lesson.title,
                color = profileText,
                fontSize = 16.sp,
                fontWeight = FontWeight.Black,
            )
            // Summaries longer than three lines are cut off, which keeps cards close to a fixed
            // height.
            ProChineseText(
                lesson.summary,
                color = profileSecondary,
                fontSize = 12.sp,
                lineHeight = 18.sp,
                maxLines = 3,
            )
        }
        // This composable attaches no click handler, so the arrow is only a visual cue, and taps
        // must be handled by whatever wraps the card.
        ProChineseIcon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowForward,
            contentDescription = "打开讲义",
            tint = textBlue,
        )
    }
}
