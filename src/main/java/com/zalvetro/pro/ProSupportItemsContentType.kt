package com.zalvetro.pro

// Maps a list index to the content type of the item at that index.
class ProSupportItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Indexes refer to this items list, so it must match the list being shown.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
