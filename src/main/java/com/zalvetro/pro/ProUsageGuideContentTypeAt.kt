/*
 * Wraps a per-item content type function so it can be called by index; the type may be null, and
 * an index outside items throws.
 */
package com.zalvetro.pro

// Maps a lazy list index to the content type of the item at that index.
private class ProUsageGuideContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
