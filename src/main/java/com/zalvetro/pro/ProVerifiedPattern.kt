/*
 * Holds one verified pattern with its texts, category, expected boolean answer and linked question
 * ids.
 */
package com.zalvetro.pro

data class ProVerifiedPattern(
    val id: String,
    val phrase: String,
    val chineseHint: String,
    val memoryTip: String,
    val category: ProPatternCategory,
    val correctAnswer: Boolean,
    val questionIDs: List<String>,
) {
    /** Same list as [questionIDs]. */
    val questions: List<String> get() = questionIDs
}
