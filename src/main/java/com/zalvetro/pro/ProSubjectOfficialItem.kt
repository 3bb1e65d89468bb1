/*
 * Renders the subject's officialText as one body-text item at 16sp with a 24sp line height,
 * coloured with onSurface from the current MaterialTheme colour scheme.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// 原题 Item：题库模式下显示官方题干。
internal class ProSubjectOfficialItem(
    private val subject: ProQuestionTeacherContext
) {

    @Composable
    fun LazyItemScope.Content() {
        ProChineseText(
            text = subject.officialText,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 16.sp,
            lineHeight = 24.sp
        )
    }
}
