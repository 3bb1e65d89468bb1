/*
 * Maps a lazy-list index to the key of the stat-question pair at that position.
 */
package com.zalvetro.pro

class ProSmartMistakeItemKey10(
    private val key: (Any) -> Any,
    private val items: List<Pair<ProGlobalWrongStat, ProMistakeQuestion>>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
