/*
 * Mutable state of one flash session: the card list, a cursor index, sets of answered and correct
 * card ids, sets of wrong and reinforced item ids, and optional pending feedback.
 */
package com.zalvetro.pro

data class ProVocabularyFlashSession(
    val mode: ProVocabularyFlashMode,
    val contentVersion: String,
    val cards: MutableList<ProVocabularyFlashCard>,
    var index: Int = 0,
    val answeredCardIds: MutableSet<String> = mutableSetOf(),
    val correctCardIds: MutableSet<String> = mutableSetOf(),
    val wrongItemIds: MutableSet<String> = mutableSetOf(),
    val reinforcedItemIds: MutableSet<String> = mutableSetOf(),
    var pendingFeedback: ProVocabularyFlashFeedback? = null,
)
