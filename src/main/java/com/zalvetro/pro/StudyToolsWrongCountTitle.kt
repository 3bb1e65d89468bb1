/*
 * Builds the row content of a lesson button: the lesson's titleZh followed by its wrong-question
 * count.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal class StudyToolsWrongCountTitle(
    private val lesson: ProLesson,
    private val learning: ProLearningBundle,
    private val questions: List<ProQuestion>,
    private val track: ProTrack,
    private val snapshot: ProPracticeSnapshot
) {
    @Composable operator fun invoke(scope: RowScope) {
        // Counts the questions lessonQuestions returns whose id is in snapshot.wrongIds; for
        // example, three questions with two of their ids listed gives 2.
        val wrongCount = lessonQuestions(lesson, learning, questions, track).count { it.id in snapshot.wrongIds }
        ProChineseText("${lesson.titleZh} · 相关错题 $wrongCount")
    }
}
