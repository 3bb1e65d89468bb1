/*
 * Records a learner's results on one contrast pair: attempt counts, whether each question was
 * answered correctly, which hints or speech were used, and the mastery and next-review values.
 */
package com.zalvetro.pro

data class ProContrastProgress(
    val pairId: String,
    val changeType: String,
    val attempts: Int,
    val firstTryDifferenceCorrect: Boolean,
    val differenceAttemptCount: Int,
    val questionACorrect: Boolean,
    val questionBCorrect: Boolean,
    val usedChineseHint: Boolean,
    val usedWordHint: Boolean,
    val usedTts: Boolean,
    val lastPracticedAt: Long,
    val consecutiveMastered: Int,
    val masteryLevel: Int,
    val nextReviewAt: Long
)
