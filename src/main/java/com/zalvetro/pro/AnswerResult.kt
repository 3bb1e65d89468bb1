/*
 * Holds one question's answer outcome: selected flag, correctness and epoch-millisecond timestamp.
 */
package com.zalvetro.pro

data class AnswerResult(
    val questionId: String,
    val selected: Boolean,
    val correct: Boolean,
    val atEpochMs: Long
)
