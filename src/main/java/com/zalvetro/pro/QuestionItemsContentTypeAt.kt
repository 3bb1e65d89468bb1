/*
 * Maps a list index to the content type computed from that item.
 */
package com.zalvetro.pro

class QuestionItemsContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
