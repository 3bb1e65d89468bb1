package com.zalvetro.pro

// Resolves the lazy-list key for the item at the given index.
class ItemKeyAt(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * The key selector sees the element, not the index. An index outside items throws
     * IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
