/*
 * Describes one selectable word: its selection key, a side string, display text and a difference
 * flag.
 */
package com.zalvetro.pro

internal data class ProContrastWord(
    val id: String,
    val side: String,
    val text: String,
    val different: Boolean,
)
