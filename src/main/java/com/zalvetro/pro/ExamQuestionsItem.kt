/*
 * Lazy-list item that renders the lesson's examQuestions as a bullet section under a fixed Chinese
 * heading.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ExamQuestionsItem(private val teaching: ProLessonTeachingContent) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        CourseBulletSection("考试会这样问", teaching.examQuestions)
    }
}
