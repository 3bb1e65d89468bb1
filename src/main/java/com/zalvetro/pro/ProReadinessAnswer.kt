/*
 * Holds one recorded answer: its id, correctness, strict flag and mode.
 */
package com.zalvetro.pro

data class ProReadinessAnswer(
    val id: String,
    val correct: Boolean,
    val strict: Boolean,
    val mode: String?
)
