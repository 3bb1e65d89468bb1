/*
 * Shows a gray label stating whether the linked lesson was human-reviewed or is still a draft
 * awaiting review.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
private fun LazyItemScope.ProQuestionLessonStatusItem(linkedLesson: ProLesson) {
    ProChineseText(
        text = if (linkedLesson.humanReviewed) "已人工审核" else "内容草稿，待审核",
        color = Color.Gray
    )
}
