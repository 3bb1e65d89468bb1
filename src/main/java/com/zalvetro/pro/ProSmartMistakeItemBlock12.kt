/*
 * Renders one ranked row of the global wrong-answer list. The pair at the index is found in
 * globalRows by equality, and its position plus one becomes the rank. The click action opens every
 * globalRows question, starting from that row.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class ProSmartMistakeItemBlock12(
    private val items: List<Pair<ProGlobalWrongStat, ProMistakeQuestion>>,
    private val globalRows: List<Pair<ProGlobalWrongStat, ProMistakeQuestion>>,
    private val onOpenQuestions: (String, List<ProMistakeQuestion>) -> Unit
) {
    @Composable
        operator fun invoke(item: LazyItemScope, index: Int) {
            val pair = items[index]
                val rowIndex = globalRows.indexOf(pair)
                // Rotate the questions so the tapped row comes first, followed by the rest in order.
                val genericRouteQuestions = globalRows.map { it.second }.drop(rowIndex) +
                    globalRows.map { it.second }.take(rowIndex)
                // For rows A, B, C, D and rowIndex 2, the rotated list is C, D, A, B.
                GlobalRadarRow(
                    rank = rowIndex + 1,
                    stat = pair.first,
                    question = pair.second,
                    onClick = remember(onOpenQuestions, genericRouteQuestions) {
                        TopTenLaunchAction(onOpenQuestions, genericRouteQuestions)
                    }
                )
        }
}
