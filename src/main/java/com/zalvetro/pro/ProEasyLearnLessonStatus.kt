/*
 * Shows a lesson's review status as one line of text. When `humanReviewed` is true, the reviewed
 * label appears in `successGreen`; otherwise the draft label appears in a fixed orange.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

// 知识点审核状态标签。
internal class ProEasyLearnLessonStatus(
    private val lesson: ProLesson
) : @Composable (LazyItemScope) -> Unit{

    @Composable
    override fun invoke(item: LazyItemScope) {
        ProChineseText(
            if (lesson.humanReviewed) "已人工审核" else "内容草稿，待人工审核",
            color = if (lesson.humanReviewed) successGreen else Color(0xFFE47D2C),
            fontSize = 12.sp
        )
    }
}
