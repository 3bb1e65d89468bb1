/*
 * Adapts a per-item key function into a lookup by index over a list.
 */
package com.zalvetro.pro

/** 按下标取出列表项，再用给定的 key 函数算出它的 key。 */
private class ItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
