/*
 * Adapts a per-item content-type function into one taking a list index.
 */
package com.zalvetro.pro

class ListContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
