/*
 * Adapts a per-lesson content-type function into an index-based lookup over items.
 */
package com.zalvetro.pro

class StudyToolsLessonContentType(
    private val contentType: (ProLesson) -> Any?,
    private val items: List<ProLesson>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
