/*
 * Holds a question's category, topic and whether it has keywords.
 */
package com.zalvetro.pro

data class ProDailyQuestionFeatures(
    val category: String,
    val topic: String,
    val hasKeywords: Boolean,
)
