package com.zalvetro.pro

private class OpenLessonAction(
    private val onOpenLesson: (ProLesson) -> Unit,
    private val lesson: ProLesson
) : () -> Unit {
    /**
     * Binds one lesson so each row gets its own click handler with no arguments.
     */
    override fun invoke() {
        onOpenLesson(lesson)
    }
}
