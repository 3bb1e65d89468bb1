package com.zalvetro.pro

/** Maps a grid index to the key of the item at that position. */
private class ImageOptionGridKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * The key function must give each item a distinct key, because a lazy grid rejects duplicate
     * keys.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
