/*
 * Builds a lazy-list item showing a lesson's objectiveZh text at 17 sp semi-bold, larger than the
 * 15 sp intro text.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal fun ProEasyLockedLessonPreviewObjective(
    lesson: ProLesson
): @Composable LazyItemScope.() -> Unit = {
    ProChineseText(
        text = lesson.objectiveZh,
        fontSize = 17.sp,
        fontWeight = FontWeight.SemiBold
    )
}
