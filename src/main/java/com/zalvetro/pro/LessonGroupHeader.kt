/*
 * Draws a full-width section header with the group title on the left and the number of its lessons
 * on the right. SpaceBetween pushes the two texts to opposite edges.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LessonGroupHeader(title: String, rows: List<ProLesson>) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = 10.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        ProChineseText(title, fontSize = 17.sp, fontWeight = FontWeight.Black)
        // Only rows.size is read, so an empty list shows 0 and the lessons themselves are never
        // inspected.
        ProChineseText("${rows.size} 篇", color = primaryBlue, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
