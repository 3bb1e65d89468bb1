/*
 * Turns a per-question content-type function into a lookup by index over the given items.
 */
package com.zalvetro.pro

class WordTrainingContentType(
    private val contentType: Function1<ProCapQuestion, Any?>,
    private val items: List<ProCapQuestion>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
