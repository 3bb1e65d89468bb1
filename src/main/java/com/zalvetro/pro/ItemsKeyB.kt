/*
 * Maps a list index to the key of that ProCapQuestion item.
 */
package com.zalvetro.pro

private class ItemsKeyB(
    private val key: (Any) -> Any,
    private val items: List<ProCapQuestion>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
