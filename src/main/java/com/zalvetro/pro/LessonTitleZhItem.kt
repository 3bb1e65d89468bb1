/*
 * Lazy-list item that renders lesson.titleZh through ProChineseText at 27 sp with
 * FontWeight.Black, larger and heavier than the 17 sp titleIt item.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class LessonTitleZhItem(private val lesson: ProLesson) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ProChineseText(text = lesson.titleZh, fontSize = 27.sp, fontWeight = FontWeight.Black)
    }
}
