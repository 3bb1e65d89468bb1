/*
 * Turns an item key function into a non-null key lookup by list index.
 */
package com.zalvetro.pro

internal class ProKeywordStudyEntryKeyAt(
    private val key: (item: Any?) -> Any,
    private val items: List<Pair<ProVocabularyFlashItem, List<ProKeywordQuestionOrder.Entry>>>
) : (Any?) -> Any {
    override fun invoke(index: Any?): Any {
        // A non-Number index or out-of-range position throws.
        val position = (index as Number).toInt()
        return key(items[position])
    }
}
