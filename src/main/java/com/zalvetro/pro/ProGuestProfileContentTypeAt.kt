/*
 * Turns a per-pair content-type function into a lookup by list index.
 */
package com.zalvetro.pro

internal class ProGuestProfileContentTypeAt(
    private val contentType: (Pair<String, String>) -> Any?,
    private val items: List<Pair<String, String>>,
) {
    operator fun invoke(index: Int): Any? = contentType(items[index])
}
