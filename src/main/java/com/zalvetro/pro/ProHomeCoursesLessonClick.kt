/*
 * Wraps a lesson callback and one lesson as a no-argument click handler.
 */
package com.zalvetro.pro

internal class ProHomeCoursesLessonClick(
    private val onLesson: (ProLesson) -> Unit,
    private val lesson: ProLesson
) : () -> Unit {
    override fun invoke() {
        onLesson(lesson)
    }
}
