package com.zalvetro.pro

/** Question count, duration in seconds and maximum errors for a Pro exam landing. */
data class ProExamLandingRule(
    val questionCount: Int,
    val durationSeconds: Int,
    val maxErrors: Int,
)
