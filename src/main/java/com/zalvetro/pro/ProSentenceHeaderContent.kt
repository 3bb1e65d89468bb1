/*
 * Draws a sentence item's header: a row with the category title on the left and a position counter
 * on the right, then a full-width progress bar below. The counter and the bar both read
 * indexState, so changing that state updates them together, and ids supplies the total.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ProSentenceHeaderContent(
    ids: List<String>,
    repository: ProSentenceRepository,
    item: ProSentenceItem,
    indexState: MutableState<Int>,
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Uses the fixed label instead when no category has the item's categoryId.
        val category = repository.categories.firstOrNull { it.id == item.categoryId }
        ProChineseText(
            text = category?.titleZh ?: "句子结构",
            color = profileText,
            fontWeight = FontWeight.Black,
        )
        Spacer(Modifier.weight(1f))
        // Turns the zero-based index into a one-based count, so index 2 with 10 ids reads "3/10".
        ProChineseText(
            text = "${indexState.value + 1}/${ids.size}",
            color = profileSecondary,
            fontWeight = FontWeight.Bold,
        )
    }
    LinearProgressIndicator(
        progress = { progressOf(ids, indexState) },
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        color = SentenceBlue,
    )
}

/**
 * Divides the zero-based index by the list size, clamped to at least 1 so an empty list gives 0
 * rather than a division by zero; index 2 of 10 gives 0.2, and the last item gives 0.9.
 */
private fun progressOf(
    ids: List<String>,
    indexState: MutableState<Int>,
): Float = indexState.value.toFloat() / ids.size.coerceAtLeast(1)
