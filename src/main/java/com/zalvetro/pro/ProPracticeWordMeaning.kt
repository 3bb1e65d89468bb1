/*
 * Holds one glossary entry: a word, its meaning and its kind.
 */
package com.zalvetro.pro

data class ProPracticeWordMeaning(
    val word: String,
    val meaning: String,
    val kind: ProPracticeWordKind = ProPracticeWordKind.COMMON
)
