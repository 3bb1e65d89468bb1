/*
 * Maps a lazy-list index to the content type of the stat-question pair at that position.
 */
package com.zalvetro.pro

class ProSmartMistakeItemContentType11(
    private val contentType: (Any) -> Any,
    private val items: List<Pair<ProGlobalWrongStat, ProMistakeQuestion>>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
