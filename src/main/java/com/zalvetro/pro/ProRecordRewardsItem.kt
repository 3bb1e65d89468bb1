/*
 * Renders the record-rewards card as a lazy-list item from stored counts and the mock-exam
 * history.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProRecordRewardsItem(
    private val highAccuracyDays: Int,
    private val bestCompletedStreak: Int,
    private val exams: List<ProMockHistoryEntry>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // simulationPassed is true once any entry passed; an empty history gives false.
        ProRecordRewardsCard(
            excellentDays = highAccuracyDays,
            bestStreak = bestCompletedStreak,
            simulationPassed = exams.any { entry -> entry.passed }
        )
    }
}
