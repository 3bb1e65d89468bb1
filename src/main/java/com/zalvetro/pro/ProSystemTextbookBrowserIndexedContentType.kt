package com.zalvetro.pro

internal class ProSystemTextbookBrowserIndexedContentType(
    private val items: List<ProTextbookUnit>
) {
    /**
     * Returns null for every index, so all units share one content type.
     */
    operator fun invoke(index: Int): Any? {
        // Items have no content type; the lookup still checks the index.
        items[index]
        return null
    }
}
