/*
 * Calls onOpenLesson with the lesson stored when the action was created.
 */
package com.zalvetro.pro

private class ProEasyLearnBrowserOpenLessonAction(
    private val onOpenLesson: (ProLesson) -> Unit,
    private val lesson: ProLesson
) {
    operator fun invoke() {
        onOpenLesson(lesson)
    }
}
