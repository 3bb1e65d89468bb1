/*
 * Shows the streak card, taking the current streak from the progress snapshot.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class StreakItem(
    private val progress: ProRecordSnapshot,
    private val bestCompletedStreak: Int
) {
    @Composable
    fun LazyItemScope.Content() {
        val current = proRecordCurrentStreak(progress)
        // The best shown is never below the current streak: a best of 4 and a current of 6 show 6.
        ProRecordStreakCard(current, maxOf(bestCompletedStreak, current), progress)
    }
}
