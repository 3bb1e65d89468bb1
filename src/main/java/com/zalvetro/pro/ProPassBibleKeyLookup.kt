/*
 * Turns a per-item key function into an index lookup over items.
 */
package com.zalvetro.pro

private class ProPassBibleKeyLookup(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
