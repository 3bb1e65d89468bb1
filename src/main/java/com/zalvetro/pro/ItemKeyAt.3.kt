package com.zalvetro.pro

/**
 * Index must lie within items, otherwise the list lookup throws.
 */
private class ItemKeyAt(private val key: ((Any?) -> Any), private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(p1: Int): Any {
        return key(items[p1])
    }
}
