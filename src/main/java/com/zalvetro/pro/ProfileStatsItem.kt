/*
 * Turns practice, answer and mock-history data into the figures ProfileStats shows in a lazy-list
 * item.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProfileStatsItem(
    private val snapshot: ProPracticeSnapshot,
    private val answerStats: ProProfileAnswerStats,
    private val dailyCompleted: Int,
    private val dailyTarget: Int,
    private val recent: List<ProMockHistoryEntry>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Today's count is capped at the goal, so 7 done against a goal of 5 shows 5; the weekly
        // mock figure is passed entries over all of recent, e.g. 2 of 3.
        ProfileStats(
            overallAnswered = snapshot.seenIds.size,
            overallCorrectPercent = answerStats.accuracy,
            todayAttempted = dailyCompleted.coerceAtMost(dailyTarget),
            todayGoal = dailyTarget,
            weeklyMockPassed = recent.count { it.passed },
            weeklyMockGoal = recent.size,
            hideAccuracy = answerStats.needsReview,
        )
    }
}
