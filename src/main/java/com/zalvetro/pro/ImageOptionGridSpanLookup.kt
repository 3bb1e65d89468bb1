package com.zalvetro.pro

/** Maps a grid index to the span of the item at that position. */
private class ImageOptionGridSpanLookup(
    private val span: androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope.(Any?) -> androidx.compose.foundation.lazy.grid.GridItemSpan,
    private val items: List<Any?>,
) : (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int) -> androidx.compose.foundation.lazy.grid.GridItemSpan {
    /**
     * Runs the span lambda with the grid's span scope as its receiver, so it can read the
     * line-span limits when it sizes the item at this index.
     */
    override fun invoke(
        scope: androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope,
        index: Int,
    ): androidx.compose.foundation.lazy.grid.GridItemSpan = span(scope, items[index])
}
