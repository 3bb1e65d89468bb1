/*
 * Lazy-list item with an outlined button that toggles a shared knowledge flag. While the flag is
 * true, it shows the lesson's titleZh, a review-status line, each Italian and Chinese draft pair,
 * and a note that previews do not count as completion.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

internal class LessonDetailsItem(private val lesson: ProLesson, private val knowledge: MutableState<Boolean>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Each tap flips the flag, so the details below recompose in or out.
        OutlinedButton(onClick = { knowledge.value = !knowledge.value }, content = ProAppTexts.lessonPointsLabel)
        if (knowledge.value) {
            ProChineseText(lesson.titleZh, fontWeight = FontWeight.Bold)
            // The status text comes only from humanReviewed.
            ProChineseText(if (lesson.humanReviewed) "已人工审核" else "内容草稿，待人工审核", style = androidx.compose.material3.MaterialTheme.typography.bodySmall)
            // An empty bilingual list leaves just the title, the status line and the note.
            for (pair in lesson.bilingual) {
                ProChineseText(pair.italian)
                ProChineseText(pair.chineseDraft)
            }
            ProChineseText("这是课程预览，不记为课程完成。", style = androidx.compose.material3.MaterialTheme.typography.bodySmall)
        }
    }
}
