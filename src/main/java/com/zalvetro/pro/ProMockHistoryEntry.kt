/*
 * Holds one finished mock exam attempt with its counts, time and pass flag; the last four fields
 * are optional and default to null.
 */
package com.zalvetro.pro

data class ProMockHistoryEntry(
    val id: String,
    val profileKey: String,
    val displayNameZh: String,
    val completedAtEpochMs: Long,
    val questionCount: Int,
    val correctCount: Int,
    val mistakeCount: Int,
    val usedSeconds: Int,
    val passed: Boolean,
    val answersJson: String? = null,
    val maxErrors: Int? = null,
    val durationSeconds: Int? = null,
    val profileVersion: Int? = null,
)
