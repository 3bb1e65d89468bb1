/*
 * Renders ProHomeReadinessCard from a practice snapshot plus precomputed accuracy, pass and
 * readiness numbers.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class ProReadinessSummaryItem(
    private val snapshot: ProPracticeSnapshot,
    private val accuracy: Int,
    private val passes: Int,
    private val readiness: Int
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The seen and wrong counts are the sizes of the snapshot's id collections, and the card
        // gets false and an empty trailing lambda.
        ProHomeReadinessCard(
            snapshot.seenIds.size,
            accuracy,
            snapshot.wrongIds.size,
            passes,
            readiness,
            false
        ) { }
    }
}
