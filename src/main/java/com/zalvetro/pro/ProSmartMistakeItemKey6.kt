/*
 * Looks up the mistake group at an index and returns its key.
 */
package com.zalvetro.pro

class ProSmartMistakeItemKey6(
    private val key: (Any) -> Any,
    private val items: List<ProMistakeGroup>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
