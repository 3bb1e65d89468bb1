/*
 * Renders the unit at a lazy-list index as a TextbookCard. Its content also receives that index
 * plus the completed and weak sets, and clicking it hands the unit to onOpenLesson.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class ProSystemTextbookBrowserUnitItem(
    private val items: List<ProTextbookUnit>,
    private val onOpenLesson: (ProTextbookUnit) -> Unit,
    private val completed: Set<String>,
    private val weak: Set<String>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val unit = items[index]
        // Recreated only when onOpenLesson or the unit changes.
        val onClick = remember(onOpenLesson, unit) { ProSystemTextbookBrowserUnitClick(onOpenLesson, unit) }
        TextbookCard(onClick = onClick, content = ProSystemTextbookBrowserUnitContent(index, unit, completed, weak))
    }
}
