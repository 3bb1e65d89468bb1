/*
 * Result of one answer, pairing the chosen item id with the correct one.
 */
package com.zalvetro.pro

data class ProVocabularyFlashFeedback(
    val correct: Boolean,
    val selectedItemId: String,
    val correctItemId: String
)
