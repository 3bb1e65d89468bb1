/*
 * Maps a lazy list index to the content type computed from that entry.
 */
package com.zalvetro.pro

class ProAITeacherItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return this.contentType(this.items[index])
    }
}
