/*
 * Renders one clickable card per list index and writes the clicked pattern into a MutableState
 * shared with the caller. An instance holds the item list and that state. Its invoke takes a lazy
 * item scope and an index, so the indices passed in must come from this same list.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Card for one judgment pattern; clicking it selects the pattern. */
private class JudgmentStatItem(
    private val items: List<JudgmentStat>,
    private val selected: MutableState<JudgmentStat?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException from List.get.
        val stat = items[index]
        // The click lambda captures this stat object, so the selection holds the item itself, not
        // its index.
        Card(
            onClick = { selected.value = stat },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface,
            ),
            border = BorderStroke(
                1.dp,
                MaterialTheme.colorScheme.outlineVariant,
            ),
        ) {
            // The card supplies only the shape, border, colour and click; the body comes from
            // JudgmentStatCardContent.
            JudgmentStatCardContent(stat)
        }
    }
}
