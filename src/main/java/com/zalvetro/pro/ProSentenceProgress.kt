/*
 * Holds per-sentence practice counters; every field defaults to zero or null.
 */
package com.zalvetro.pro

data class ProSentenceProgress(
    val attempts: Int = 0,
    val masteryLevel: Int = 0,
    val consecutiveCorrect: Int = 0,
    val latestErrorType: String? = null,
)
