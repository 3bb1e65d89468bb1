/*
 * Maps a list index to the key function's result for the item at that index, and an out-of-range
 * index throws.
 */
package com.zalvetro.pro

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class ItemsKeySelector(private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Lambda<Any?>(1), Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
