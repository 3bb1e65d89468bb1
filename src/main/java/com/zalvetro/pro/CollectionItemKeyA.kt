/*
 * Maps a list position to the key of the collection stored there.
 */
package com.zalvetro.pro

private class CollectionItemKeyA(
    private val key: (ProEasyCollection) -> Any,
    private val items: List<ProEasyCollection>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
