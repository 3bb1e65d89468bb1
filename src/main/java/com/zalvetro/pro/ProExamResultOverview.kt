/*
 * Summarizes one finished exam: answer counts, seconds used, optional error limit and pass result.
 */
package com.zalvetro.pro

data class ProExamResultOverview(
    val id: String,
    val questionCount: Int,
    val correctCount: Int,
    val mistakeCount: Int,
    val usedSeconds: Int,
    val maxErrors: Int?,
    val passed: Boolean
)
