/*
 * Turns a per-item key function into a lookup by index over a fixed item list.
 */
package com.zalvetro.pro

private class ProDataStatusItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(p1: Int): Any {
        return key(items[p1])
    }
}
