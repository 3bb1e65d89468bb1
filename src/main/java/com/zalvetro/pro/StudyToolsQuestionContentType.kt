/*
 * Adapts a per-question content-type function into an index-based lookup over items.
 */
package com.zalvetro.pro

class StudyToolsQuestionContentType(
    private val contentType: (ProQuestion) -> Any?,
    private val items: List<ProQuestion>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
