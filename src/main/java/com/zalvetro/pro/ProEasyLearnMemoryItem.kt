/*
 * Shows the lesson's summaryZh as a success-styled CourseSection under a memory-method title,
 * drawn as one lazy list item.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProEasyLearnMemoryItem(
    private val lesson: ProLesson
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        CourseSection(title = "记忆方法", body = lesson.summaryZh, success = true)
    }
}
