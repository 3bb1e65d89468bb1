/*
 * Holds a key and its Italian text as an immutable value.
 */
package com.zalvetro.pro

data class ProSentenceAnswer(
    val key: String,
    val italian: String,
)
