/*
 * Adapts a per-item content-type function into a lookup by index over a fixed list.
 */
package com.zalvetro.pro

/** 按下标取出列表项，再用给定的函数算出它的内容类型。 */
private class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
