package com.zalvetro.pro

/**
 * Index must lie within items, otherwise the list lookup throws.
 */
private class ItemContentTypeAt(
    private val contentType: ((Any?) -> Any?),
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
