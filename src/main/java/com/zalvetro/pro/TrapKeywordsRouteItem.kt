/*
 * Builds one lazy-list item that shows a SmartRouteRow for the trap-keyword questions, with the
 * subtitle naming example trap words and the count taken from the list size.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.TrackChanges
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private class TrapKeywordsRouteItem(
    private val trapQuestions: List<ProMistakeQuestion>,
    private val onOpenQuestions: (String, List<ProMistakeQuestion>) -> Unit,
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        SmartRouteRow(
            Icons.Rounded.TrackChanges,
            Color(0xFFE94253),
            "易错关键词",
            "non、mai、sempre、deve 等陷阱",
            trapQuestions.size,
        ) {
        // The row label is reused as the title, and the list goes through disperse() first, as in
        // the other route rows.
        onOpenQuestions(
            "易错关键词",
            trapQuestions.disperse()
        )
    }
    }
}
