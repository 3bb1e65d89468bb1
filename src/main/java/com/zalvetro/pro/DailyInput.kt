/*
 * Wraps a generic value with question id, texts, optional image and answer.
 */
package com.zalvetro.pro

internal data class DailyInput<T>(
    val value: T,
    val id: String,
    val italian: String,
    val chinese: String?,
    val imagePath: String?,
    val answer: String
)
