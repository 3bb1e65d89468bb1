/*
 * Maps a list index to the key computed for that question.
 */
package com.zalvetro.pro

internal class ProCapQuestionKeyAt(
    private val key: (Any) -> Any,
    private val items: List<ProCapQuestion>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
