/*
 * Adapts a per-item content-type function into an index lookup by reading items[index] first, so
 * an index outside items throws.
 */
package com.zalvetro.pro

private class ProPassBibleContentTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
