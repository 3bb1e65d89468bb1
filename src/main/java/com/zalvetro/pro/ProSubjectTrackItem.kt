/*
 * Renders one bold textBlue line that joins the track label and the question id with a middle dot,
 * so label A and id 12 give A · 本题 12.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// 题库题目轨道 Item：显示出题轨道和本题号。
internal class ProSubjectTrackItem(
    private val subject: ProQuestionTeacherContext
) {

    @Composable
    fun LazyItemScope.Content() {
        ProChineseText(
            text = subject.track.label + " · 本题 " + subject.id,
            color = textBlue,
            fontWeight = FontWeight.Bold
        )
    }
}
