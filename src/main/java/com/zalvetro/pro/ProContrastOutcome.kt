/*
 * Result of one contrast exercise. masteryLevel reads its attempt and correctness fields but none
 * of the hint flags.
 */
package com.zalvetro.pro

data class ProContrastOutcome(
    val differenceCorrectFirstTry: Boolean,
    val differenceAttemptCount: Int,
    val questionACorrect: Boolean,
    val questionBCorrect: Boolean,
    val usedChineseHint: Boolean,
    val usedWordHint: Boolean,
    val usedTts: Boolean
)
