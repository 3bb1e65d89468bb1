/*
 * Maps a list index to the key that the key function returns for the string at that index.
 */
package com.zalvetro.pro

private class StringItemsKeyLookup(private val key: (Any?) -> Any, private val items: List<String>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
