/*
 * Derives each list item's key from its index and the unit at that index.
 */
package com.zalvetro.pro

internal class ProSystemTextbookBrowserIndexedKey(
    private val key: (Int, ProTextbookUnit) -> Any,
    private val items: List<ProTextbookUnit>
) {
    operator fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
