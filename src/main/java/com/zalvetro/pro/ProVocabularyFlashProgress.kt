/*
 * Immutable per-item review record; ProVocabularyFlashSrs.answer returns each update as a copy.
 */
package com.zalvetro.pro

import java.time.Instant
import java.time.LocalDate

/** SRS state: six progressive levels plus repeated-day, review and variety requirements. */
data class ProVocabularyFlashProgress(
    val itemId: String,
    val masteryLevel: Int = 0,
    val correctCount: Int = 0,
    val wrongCount: Int = 0,
    val lapseCount: Int = 0,
    val recoveryCount: Int = 0,
    val successfulDayCount: Int = 0,
    val correctModes: Set<ProVocabularyQuestionMode> = emptySet(),
    val lastSuccessDate: LocalDate? = null,
    val nextReviewAt: Instant? = null,
    val lastAnswerCorrect: Boolean? = null,
    val lastDueReviewWasCorrect: Boolean = false,
    val updatedAt: Instant = Instant.now(),
) {
    /**
     * Mastery needs all four at once: level 5, at least four distinct success days, two different
     * question modes, and no wrong answer since the last correct answer that was not
     * reinforcement.
     */
    val mastered: Boolean get() = masteryLevel == 5 && successfulDayCount >= 4 && correctModes.size >= 2 && lastDueReviewWasCorrect
}
