/*
 * Adapts a per-item key function so it can be looked up by index; an index outside items throws.
 */
package com.zalvetro.pro

// Maps a lazy list index to the key of the item at that index.
private class ProUsageGuideKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
