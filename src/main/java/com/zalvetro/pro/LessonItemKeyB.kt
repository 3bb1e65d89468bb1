/*
 * Looks up the lesson at an index and returns its key.
 */
package com.zalvetro.pro

private class LessonItemKeyB(
    private val key: (ProLesson) -> Any,
    private val items: List<ProLesson>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
