/*
 * Pairs an Italian text with its Chinese counterpart.
 */
package com.zalvetro.pro

data class LanguageHint(
    val italian: String,
    val chinese: String,
)
