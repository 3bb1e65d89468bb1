/*
 * Maps a list index to the key of that ProQuestion item.
 */
package com.zalvetro.pro

private class ItemsKeyA(
    private val key: (Any) -> Any,
    private val items: List<ProQuestion>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
