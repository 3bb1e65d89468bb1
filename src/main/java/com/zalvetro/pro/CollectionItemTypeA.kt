/*
 * Maps a list position to the possibly null content type of that collection.
 */
package com.zalvetro.pro

private class CollectionItemTypeA(
    private val contentType: (ProEasyCollection) -> Any?,
    private val items: List<ProEasyCollection>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
