package com.zalvetro.pro

/** Maps a list index to the key of the item at that index. */
private class JudgmentPatternsKeyLookupB(
    private val key: (JudgmentStat) -> Any,
    private val items: List<JudgmentStat>,
) : (Int) -> Any {
    /**
     * Same as JudgmentPatternsKeyLookup: an index outside the captured items throws.
     */
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
