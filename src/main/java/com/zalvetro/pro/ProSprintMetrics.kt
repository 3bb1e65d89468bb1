/*
 * Holds sprint progress counts, answered and wrong question ids, accuracy figures, and a daily
 * target defaulting to 60.
 */
package com.zalvetro.pro

data class ProSprintMetrics(
    val questionCount: Int,
    val answeredIds: Set<String>,
    val wrongIds: Set<String>,
    val accuracy: Int,
    val todayAnswered: Int,
    val noChineseAnswered: Int,
    val noChineseAccuracy: Int,
    val dailyTarget: Int = 60
)
