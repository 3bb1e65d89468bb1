/*
 * Builds a lazy-list item showing a lesson's introZh text at 15 sp with 23 sp line height.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal fun ProEasyLockedLessonPreviewIntro(
    lesson: ProLesson
): @Composable LazyItemScope.() -> Unit = {
    ProChineseText(
        text = lesson.introZh,
        fontSize = 15.sp,
        lineHeight = 23.sp
    )
}
