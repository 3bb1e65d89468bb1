package com.zalvetro.pro

/** Maps a list index to the content type of the item at that index. */
private class JudgmentPatternsContentTypeLookup(
    private val contentType: (JudgmentStat) -> Any,
    private val items: List<JudgmentStat>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException for an index outside items; the non-null lambda result is
     * returned as Any?.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
