/*
 * Renders one row of practice-category cards as a lazy list item. Each card gets the category's
 * ids that are also in the visible set. Tapping a card starts sequential practice over that
 * category's visible questions. The class holds the row's categories, the visible questions with
 * their id set, and a callback that receives the mode, the sorted questions, a key of the form
 * "category:<id>" and the Chinese title.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class BankCategoryRowItem(
    private val categories: List<ProPracticeCategory>,
    private val categoryColumns: Int,
    private val visibleIds: Set<String>,
    private val snapshot: ProPracticeSnapshot,
    private val visible: List<ProQuestion>,
    private val openPractice: (PracticeMode, List<ProQuestion>, String, String) -> Unit
) {
    @Composable
    fun LazyItemScope.invoke() {
        // A minimum intrinsic height gives the row a definite height that every card, weighted
        // equally in width, can size against.
        Row(
            Modifier.fillMaxWidth().height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            categories.forEach { category ->
                val categoryIds = category.questionIds.intersect(visibleIds)
                ProCategoryPracticeCard(
                    category,
                    categoryIds,
                    snapshot,
                    {
                        // Questions without a numeric official number are placed last
                        val categoryQuestions = visible
                            .filter { it.id in category.questionIds }
                            .sortedWith(
                                compareBy<ProQuestion> { it.officialNumber.toIntOrNull() ?: Int.MAX_VALUE }
                                    .thenBy { it.id }
                            )
                        // Questions with the same official number, including all non-numeric ones,
                        // fall back to id order, so official numbers "10", "2" and "x" run 2, 10,
                        // then x.
                        openPractice(
                            PracticeMode.SEQUENTIAL,
                            categoryQuestions,
                            "category:${category.id}",
                            category.titleZh
                        )
                    },
                    Modifier.weight(1f)
                )
            }
            // Keep the card widths consistent when the row is not full
            if (categories.size < categoryColumns) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
