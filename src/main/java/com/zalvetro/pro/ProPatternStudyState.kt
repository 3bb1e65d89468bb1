/*
 * Holds mutable UI state for a pattern study screen as Compose snapshot state, so writes recompose
 * whatever reads them.
 */
package com.zalvetro.pro

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ProPatternStudyState {
    var patterns by mutableStateOf<List<ProVerifiedPattern>?>(null)
    /**
     * This is a plain field, not snapshot state, so assigning it alone triggers no recomposition.
     */
    var sourceQuestions: List<ProQuestion>? = null
    var selectedCategory by mutableStateOf<ProPatternCategory?>(null)
    var searchText by mutableStateOf("")
    var showsOnlyUnmastered by mutableStateOf(false)
    var selectedAnswer by mutableStateOf(false)
    var questionCount by mutableIntStateOf(0)
    var failed by mutableStateOf(false)
}
