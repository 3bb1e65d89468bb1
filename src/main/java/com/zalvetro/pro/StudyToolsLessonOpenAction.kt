/*
 * Binds one lesson to its open callback as a no-argument click action.
 */
package com.zalvetro.pro

internal class StudyToolsLessonOpenAction(
    private val openLesson: (ProLesson) -> Unit,
    private val lesson: ProLesson
) : () -> Unit {
    override fun invoke() {
        openLesson(lesson)
    }
}
