/*
 * Draws the top of a lesson detail page: a row of pill-shaped chips with the estimated reading
 * time and an optional diagram tag, followed by lesson.titleZh and lesson.titleIt stacked below.
 * It is invoked as an extension on LazyItemScope, so it runs as content inside a lazy list item.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ProEasyLearnLessonDetailHeaderItem(
    private val lesson: ProLesson,
    private val image: ProLearningImage?
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The chips are spaced 8.dp apart and centered vertically, so the 13.sp and 12.sp texts
        // line up on one axis.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            ProChineseText("约 ${lesson.estimatedMinutes} 分钟阅读", Modifier.background(softBlue, CircleShape).padding(horizontal = 12.dp, vertical = 5.dp), primaryBlue, 13.sp, fontWeight = FontWeight.Black)
            // This chip appears only when an image was supplied; with a null image the row holds
            // just the reading-time chip.
            if (image != null) ProChineseText("核心图解", Modifier.background(cardBackground, CircleShape).padding(horizontal = 10.dp, vertical = 5.dp), primaryBlue, 12.sp, fontWeight = FontWeight.Bold)
        }
        ProChineseText(lesson.titleZh, modifier = Modifier.padding(top = 8.dp), color = deepBlue, fontSize = 26.sp, fontWeight = FontWeight.Black, lineHeight = 33.sp)
        // The subtitle color comes from the theme's colorScheme, so it follows whichever scheme is
        // active.
        ProChineseText(lesson.titleIt, modifier = Modifier.padding(top = 5.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}
