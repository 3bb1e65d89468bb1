/*
 * Maps a list index to the content type of that ProCapQuestion item.
 */
package com.zalvetro.pro

private class ItemsContentTypeB(
    private val contentType: (Any) -> Any?,
    private val items: List<ProCapQuestion>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
