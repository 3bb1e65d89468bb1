/*
 * Maps a lazy list index to the key computed from that entry.
 */
package com.zalvetro.pro

class ProAITeacherItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return this.key(this.items[index])
    }
}
