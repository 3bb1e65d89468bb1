/*
 * Reports the matched word, the matching count, and how many of those share an answer.
 */
package com.zalvetro.pro

data class ProFeedbackRadarMatch(
    val word: String,
    val total: Int,
    val sameAnswer: Int,
)
