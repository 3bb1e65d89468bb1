/*
 * Maps a list index to the content type that contentType computes for the string at that index.
 */
package com.zalvetro.pro

private class StringItemsContentTypeLookup(private val contentType: (Any?) -> Any, private val items: List<String>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return contentType(item)
    }
}
