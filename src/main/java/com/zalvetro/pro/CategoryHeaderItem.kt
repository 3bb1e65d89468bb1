/*
 * Lazy-list item that renders a collection's category header with its completion and filter
 * counts.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class CategoryHeaderItem(
    private val current: ProEasyCollection,
    private val source: List<ProLesson>,
    private val filtered: List<ProLesson>,
    private val completed: Set<String>
) : @Composable (LazyItemScope, Int) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Counts against the unfiltered source, so done can exceed filtered.size when a filter
        // hides finished lessons.
        val done = source.count { it.id in completed }
        EasyCategoryHeader(current, done, source.size, filtered.size)
    }
}
