/*
 * Turns a per-item contentType function into an index-based one by reading items[index] and
 * passing it on.
 */
package com.zalvetro.pro

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class ItemsContentTypeSelector(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Lambda<Any?>(1), Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
