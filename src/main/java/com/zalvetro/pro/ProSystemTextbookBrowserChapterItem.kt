/*
 * Renders the chapter at a lazy-list index as a TextbookCard. The card's click handler is built
 * from that chapter and the selectedID state, which is shared with the code that owns the list.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ProSystemTextbookBrowserChapterItem(
    private val items: List<ProTextbookChapter>,
    private val selectedID: MutableState<String?>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val chapter = items[index]
        // The handler is remembered per selectedID and chapter, so recompositions reuse it until
        // either key changes.
        val onClick = remember(selectedID, chapter) { ProSystemTextbookBrowserChapterClick(chapter, selectedID) }
        TextbookCard(onClick = onClick, content = ProSystemTextbookBrowserChapterContent(chapter))
    }
}
