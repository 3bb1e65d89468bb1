/*
 * Lazy-list item that shows one collection's title, lesson count and completed count, plus a
 * progress bar whose fill animates toward the share of rows whose ids are in the completed set.
 */
package com.zalvetro.pro

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class CollectionRowsItem(
    private val rows: List<ProLesson>,
    private val completed: Set<String>,
    private val collection: ProEasyCollection
) : @Composable (LazyItemScope, Int) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // A row counts as done only when its id is in the completed set, and rows that repeat an
        // id are each counted.
        val done = rows.count { it.id in completed }
        // Empty rows give 0f instead of dividing by zero, and 3 of 12 done gives a target of 0.25.
        // When done or the row count changes, the bar animates from its previous value instead of
        // jumping.
        val progress by animateFloatAsState(
            if (rows.isEmpty()) 0f else done / rows.size.toFloat(),
            label = "courseProgress"
        )
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Weight 1f gives the title the remaining width, which keeps the lesson count
                // against the right edge.
                ProChineseText(
                    collection.title,
                    Modifier.weight(1f),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Black
                )
                ProChineseText("${rows.size} 课", color = primaryBlue, fontWeight = FontWeight.Bold)
            }
            ProChineseText(
                "已学 $done/${rows.size}",
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier.fillMaxWidth(),
                color = primaryBlue
            )
        }
    }
}
