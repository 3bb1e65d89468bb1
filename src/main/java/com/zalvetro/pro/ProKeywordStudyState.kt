/*
 * Keeps the word/question list in Compose state, so composables that read words recompose when it
 * is reassigned.
 */
package com.zalvetro.pro

import androidx.compose.runtime.mutableStateOf

class ProKeywordStudyState {
    /**
     * Starts null until a list is assigned.
     */
    private val wordsState = mutableStateOf<List<Pair<ProVocabularyFlashItem, List<ProKeywordQuestionOrder.Entry>>>?>(null)

    var words: List<Pair<ProVocabularyFlashItem, List<ProKeywordQuestionOrder.Entry>>>?
        get() = wordsState.value
        set(value) {
            wordsState.value = value
        }
}
