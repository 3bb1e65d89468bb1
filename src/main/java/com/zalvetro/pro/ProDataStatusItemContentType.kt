/*
 * Turns a per-item content-type function into a lookup by index over a fixed item list.
 */
package com.zalvetro.pro

private class ProDataStatusItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
