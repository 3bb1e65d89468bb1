package com.zalvetro.pro

/**
 * Unlike DailyInput, the chinese text here is never null.
 */
private data class DirectionPrompt(
    val italian: String,
    val chinese: String,
    val answer: String
)
