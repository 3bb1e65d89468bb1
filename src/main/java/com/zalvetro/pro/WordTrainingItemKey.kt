/*
 * Turns a per-question key function into a key lookup by index over the given items.
 */
package com.zalvetro.pro

class WordTrainingItemKey(
    private val key: Function1<ProCapQuestion, Any>,
    private val items: List<ProCapQuestion>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
