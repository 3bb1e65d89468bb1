/*
 * Adapts an item-to-content-type function into a lookup by list index.
 */
package com.zalvetro.pro

class ContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
