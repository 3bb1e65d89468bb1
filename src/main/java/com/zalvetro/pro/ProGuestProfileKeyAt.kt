/*
 * Maps a list index to the key function's result for that pair.
 */
package com.zalvetro.pro

internal class ProGuestProfileKeyAt(
    private val key: (Pair<String, String>) -> Any,
    private val items: List<Pair<String, String>>,
) {
    operator fun invoke(index: Int): Any = key(items[index])
}
