/*
 * Maps a list index to the key computed for that history item.
 */
package com.zalvetro.pro

internal class ProCapHistoryKeyAt(
    private val key: (Any) -> Any,
    private val items: List<ProCapHistory>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
