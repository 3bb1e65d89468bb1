/*
 * Maps a list index to the key that the key function returns for the element at that index.
 */
package com.zalvetro.pro

private class ProItemsKeyLookup(private val key: (Any?) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
