/*
 * Turns one answer into an item's next progress and decides whether it is due, counting days by
 * Rome midnights. Wrong answers demote and schedule tomorrow, reinforcement only tallies, and
 * other correct answers promote and schedule from the interval table.
 */
package com.zalvetro.pro

import java.time.Instant
import java.time.ZoneId

object ProVocabularyFlashSrs {
    val rome: ZoneId = ZoneId.of("Europe/Rome")

    // Review delay in days, indexed by mastery level.
    private val intervals = intArrayOf(0, 1, 3, 7, 14, 30)

    fun answer(
        old: ProVocabularyFlashProgress?,
        itemId: String,
        mode: ProVocabularyQuestionMode,
        correct: Boolean,
        reinforcement: Boolean,
        now: Instant,
    ): ProVocabularyFlashProgress {
        val base = old ?: ProVocabularyFlashProgress(itemId, updatedAt = now)
        val today = now.atZone(rome).toLocalDate()
        // Wrong answer: level 5 falls to 3, other levels lose one but stay at least 0, and review
        // moves to the next Rome midnight.
        if (!correct) return base.copy(
            masteryLevel = if (base.masteryLevel == 5) 3 else maxOf(0, base.masteryLevel - 1),
            wrongCount = base.wrongCount + 1, lapseCount = base.lapseCount + 1,
            nextReviewAt = today.plusDays(1).atStartOfDay(rome).toInstant(),
            lastAnswerCorrect = false, lastDueReviewWasCorrect = false, updatedAt = now,
        )
        // Reinforcement keeps level, schedule, success days and modes unchanged.
        if (reinforcement) return base.copy(
            correctCount = base.correctCount + 1, recoveryCount = base.recoveryCount + 1,
            lastAnswerCorrect = true, updatedAt = now,
        )
        val level = (base.masteryLevel + 1).coerceAtMost(5)
        // Several successes on one Rome day add only one day.
        val successfulDays = base.successfulDayCount + if (base.lastSuccessDate == today) 0 else 1
        // A level already at 5 waits 60 days; otherwise, for example, level 2 rises to 3 and waits
        // intervals[3] = 7 days.
        val delay = if (base.masteryLevel == 5) 60 else intervals[level]
        return base.copy(
            masteryLevel = level, correctCount = base.correctCount + 1,
            successfulDayCount = successfulDays, correctModes = base.correctModes + mode,
            lastSuccessDate = today, nextReviewAt = today.plusDays(delay.toLong()).atStartOfDay(rome).toInstant(),
            lastAnswerCorrect = true, lastDueReviewWasCorrect = true, updatedAt = now,
        )
    }

    /**
     * Items with no review time are never due.
     */
    fun isDue(progress: ProVocabularyFlashProgress, now: Instant = Instant.now()): Boolean = progress.nextReviewAt?.let { !it.isAfter(now) } ?: false
}
