/*
 * Maps a list index to that question's content type, which may be null.
 */
package com.zalvetro.pro

internal class ProCapQuestionTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<ProCapQuestion>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
