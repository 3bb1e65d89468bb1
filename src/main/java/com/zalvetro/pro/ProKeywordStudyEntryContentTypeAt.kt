/*
 * Turns an item content-type function into a lookup by list index.
 */
package com.zalvetro.pro

internal class ProKeywordStudyEntryContentTypeAt(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Pair<ProVocabularyFlashItem, List<ProKeywordQuestionOrder.Entry>>>
) : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? {
        // A non-Number index or out-of-range position throws.
        val position = (index as Number).toInt()
        return contentType(items[position])
    }
}
