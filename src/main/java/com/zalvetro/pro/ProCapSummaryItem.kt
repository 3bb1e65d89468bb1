/*
 * Shows the heading block of a lazy list: a large title, then counts of catalog questions and
 * practised questions.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class ProCapSummaryItem(
    private val catalog: ProCapCatalog,
    private val progress: ProCapProgress
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        ProChineseText(
            text = "先理解，再练题",
            color = profileText,
            fontSize = 28.sp,
            fontWeight = FontWeight.Black
        )
        // Both counts come from objects captured at construction, so they change only when the
        // item is rebuilt.
        ProChineseText(
            text = "${catalog.questions.size} 道官方选择题 · ${progress.seen.size} 道已练",
            color = profileSecondary
        )
    }
}
