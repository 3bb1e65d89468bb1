/*
 * Lazy list item that draws one ProQuestion as a tappable HomeActionCard, and tapping the card
 * passes that question's id to open.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.runtime.Composable

private class QuestionItem(
    private val items: List<ProQuestion>,
    private val open: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit{
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items. The title joins the official number with VERO or FALSO,
        // chosen from the boolean answer.
        val question = items[index]
        HomeActionCard(
            title = "#${question.officialNumber} · ${if (question.answer) "VERO" else "FALSO"}",
            subtitle = question.italian,
            icon = Icons.AutoMirrored.Rounded.ArrowForward,
            selected = false,
            onClick = { open(question.id) },
        )
    }
}
