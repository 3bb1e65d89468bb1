/*
 * Adapts a per-lesson key function into an index-based key lookup.
 */
package com.zalvetro.pro

class StudyToolsLessonKey(
    private val key: (ProLesson) -> Any,
    private val items: List<ProLesson>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
