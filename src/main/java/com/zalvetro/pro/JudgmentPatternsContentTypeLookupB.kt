package com.zalvetro.pro

/** Maps a list index to the content type of the item at that index. */
private class JudgmentPatternsContentTypeLookupB(
    private val contentType: (JudgmentStat) -> Any,
    private val items: List<JudgmentStat>,
) : (Int) -> Any? {
    /**
     * An index outside the captured items throws; the result is never null despite the Any? type.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
