/*
 * Adds one lazy-list item with a readiness card built from the snapshot's seen and wrong counts
 * plus precomputed accuracy, exam passes and readiness. Tapping it sends "readiness" to
 * openFeature.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyListScope

internal class HomeReadinessItem(
    private val snapshot: ProPracticeSnapshot,
    private val totalAccuracy: Int,
    private val examPasses: Int,
    private val readiness: Int,
    private val openFeature: (String) -> Unit
) {
    fun LazyListScope.Content() {
        item {
            ProHomeReadinessCard(snapshot.seenIds.size, totalAccuracy, snapshot.wrongIds.size, examPasses, readiness) { openFeature("readiness") }
        }
    }
}
