/*
 * Maps a list index to that history item's content type, which may be null.
 */
package com.zalvetro.pro

internal class ProCapHistoryTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<ProCapHistory>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
