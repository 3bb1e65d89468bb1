/*
 * Lazy-list item that renders lesson.titleIt through ProChineseText at 17 sp in the theme's
 * onSurfaceVariant color; the LazyItemScope argument is not used.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class LessonTitleItItem(private val lesson: ProLesson) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ProChineseText(text = lesson.titleIt, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 17.sp)
    }
}
