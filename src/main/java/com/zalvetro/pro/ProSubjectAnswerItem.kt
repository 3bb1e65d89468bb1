/*
 * Renders one bold textBlue line that puts the official-answer caption before the subject's
 * answerLabel, so label B gives 官方答案：B.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// 官方答案 Item：只显示官方正确答案标签。
internal class ProSubjectAnswerItem(
    private val subject: ProQuestionTeacherContext
) {

    @Composable
    fun LazyItemScope.Content() {
        ProChineseText(
            text = "官方答案：" + subject.answerLabel,
            color = textBlue,
            fontWeight = FontWeight.Bold
        )
    }
}
