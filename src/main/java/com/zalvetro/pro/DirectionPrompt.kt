/*
 * Holds an Italian prompt, its Chinese text and expected answer.
 */
package com.zalvetro.pro

internal data class DirectionPrompt(
    val italian: String,
    val chinese: String,
    val answer: String
)
