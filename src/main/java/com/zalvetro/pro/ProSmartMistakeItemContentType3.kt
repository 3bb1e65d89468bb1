/*
 * Maps a lazy-list index to the content type of the mistake group there.
 */
package com.zalvetro.pro

class ProSmartMistakeItemContentType3(
    private val contentType: (Any) -> Any,
    private val items: List<ProMistakeGroup>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
