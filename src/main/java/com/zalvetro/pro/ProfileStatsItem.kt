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
        ProfileStats(
            seenQuestions = snapshot.seenIds.size,
            accuracy = answerStats.accuracy,
            dailyCompleted = dailyCompleted.coerceAtMost(dailyTarget),
            dailyTarget = dailyTarget,
            passCount = recent.count { it.passed },
            mockCount = recent.size,
            reviewCount = answerStats.needsReview,
        )
    }
}
