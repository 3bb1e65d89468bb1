/*
 * Returns the possibly null content type of the lesson at a list position.
 */
package com.zalvetro.pro

private class LessonItemTypeA(
    private val contentType: (ProLesson) -> Any?,
    private val items: List<ProLesson>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
