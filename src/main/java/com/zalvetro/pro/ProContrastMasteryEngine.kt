/*
 * Turns an exercise outcome into a mastery level from 1 to 3, then into the next review time in
 * milliseconds after now.
 */
package com.zalvetro.pro

object ProContrastMasteryEngine {

    fun masteryLevel(outcome: ProContrastOutcome): Int =
        when {
            outcome.differenceCorrectFirstTry && outcome.questionACorrect && outcome.questionBCorrect -> 3
            outcome.questionACorrect && outcome.questionBCorrect -> 2
            // This is reached only when a question failed, so three or more attempts override one
            // correct answer.
            outcome.differenceAttemptCount >= 3 -> 1
            outcome.questionACorrect || outcome.questionBCorrect -> 2
            else -> 1
        }

    fun nextReviewAt(level: Int, consecutiveMastered: Int, now: Long): Long {
        val days = when (level) {
            // Example: 0 or 1 mastered gives 3 days, 4 gives 12, and 10 or more hits the 30-day
            // cap.
            3 -> (consecutiveMastered.coerceAtLeast(1) * 3).coerceAtMost(30)
            2 -> 1
            else -> 0
        }
        return if (days == 0) now + 15 * 60 * 1000L else now + days * 86_400_000L
    }
}
