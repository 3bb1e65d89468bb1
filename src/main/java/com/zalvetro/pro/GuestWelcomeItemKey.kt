/*
 * Maps a lazy-list index to the key computed for the item there.
 */
package com.zalvetro.pro

private class GuestWelcomeItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
