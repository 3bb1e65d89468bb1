package com.zalvetro.pro

/** Maps a list index to the key of the item at that index. */
private class JudgmentPatternsKeyLookup(
    private val key: (JudgmentStat) -> Any,
    private val items: List<JudgmentStat>,
) : (Int) -> Any {
    /**
     * The index must lie within the list given at construction, or items[index] throws
     * IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
