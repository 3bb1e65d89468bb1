/*
 * Builds the home task card's figures from practice progress, the snapshot and two date states. It
 * also wires the card's buttons to callbacks: the daily and wrong tasks start sessions by id, and
 * the exam action depends on membership.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.time.temporal.ChronoUnit

internal class ProCapHomeTaskItem(
    private val progress: ProPracticeProgress,
    private val track: ProTrack,
    private val snapshot: ProPracticeSnapshot,
    private val passes: Int,
    private val readiness: Int,
    private val start: (String) -> Unit,
    private val account: ProDirectAccount,
    private val onExam: () -> Unit,
    private val open: (String) -> Unit,
    private val setDate: () -> Unit,
    private val examDate: MutableState<LocalDate?>,
    private val homeDay: MutableState<LocalDate>,
) {
    @Composable
    fun LazyItemScope.Content() {
        val daily = progress.dailyCompleted(track)
        val dailyTarget = progress.dailyTarget(track)
        val wrong = snapshot.wrongIds.size
        // Both date states are read during composition, so a change to either one recomposes the
        // card.
        val examTargetDay = examDate.value
        // Null when no exam date is set. Otherwise the value is a signed whole-day count: an exam
        // nine days after the home day gives 9, and a past exam date gives a negative number.
        val days = examTargetDay?.let {
            ChronoUnit.DAYS.between(homeDay.value, it)
        }
        ProHomeTaskCard(
            dailyCompleted = daily,
            dailyTarget = dailyTarget,
            wrongCount = wrong,
            examPasses = passes,
            daysToExam = days,
            readinessPercent = readiness,
            onDaily = { start("daily") },
            onWrong = { start("wrong") },
            onExam = { if (account.active) onExam() else open("membership") },
            onSetDate = setDate,
        )
    }
}
