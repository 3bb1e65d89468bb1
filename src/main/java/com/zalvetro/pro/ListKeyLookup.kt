/*
 * Turns a per-item key function into an index-based lookup over items.
 */
package com.zalvetro.pro

class ListKeyLookup(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(it: Int): Any? {
        return key(items[it])
    }
}
