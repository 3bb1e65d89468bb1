/*
 * Adapts a per-question key function into an index-based key lookup.
 */
package com.zalvetro.pro

class StudyToolsQuestionKey(
    private val key: (ProQuestion) -> Any,
    private val items: List<ProQuestion>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
