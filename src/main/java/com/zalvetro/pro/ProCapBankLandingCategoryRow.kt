/*
 * Lays out one row of practice category cards, giving each category an equal-weight card that
 * shares the same snapshot. A tap on a card calls onStart with "category:" followed by that
 * category's id.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 最後一列不足 columns 張卡時，補一個權重 1 的 Spacer，
 * 不讓卡片孤零零拉滿整排。
 */
@Composable
internal fun ProCategoryRow(
    rowItems: List<ProPracticeCategory>,
    columns: Int,
    snapshot: ProPracticeSnapshot,
    onStart: (String) -> Unit,
) {
    // IntrinsicSize.Min limits the row's height to the minimum intrinsic height its children
    // report, so the row is sized by its tallest child.
    Row(
        modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        rowItems.forEach { category ->
            ProCategoryPracticeCard(
                category = category,
                questionIds = category.questionIds,
                snapshot = snapshot,
                onClick = { onStart("category:${category.id}") },
                modifier = Modifier.weight(1f),
            )
        }
        // Only one Spacer is added, whatever the shortfall. With columns = 3 and a single item,
        // the card and the Spacer each get weight 1, so the card takes about half the width rather
        // than a third. An empty list leaves just the Spacer.
        if (rowItems.size < columns) {
            Spacer(Modifier.weight(1f))
        }
    }
}
