/*
 * A quiz card referring to an item by id; the card's own id defaults to a fresh random UUID.
 */
package com.zalvetro.pro

import java.util.UUID

data class ProVocabularyFlashCard(
    val id: String = UUID.randomUUID().toString(),
    val itemId: String,
    val mode: ProVocabularyQuestionMode,
    val optionIds: List<String>,
    val isNew: Boolean,
    val reinforcement: Boolean
)
