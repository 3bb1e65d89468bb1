/*
 * Renders the B side of a contrast pair as a card in a lazy list, reading and writing mutable
 * state objects it receives from its creator. Selection toggles, word-hint lookups and speech use
 * land in those shared states, so any other holder of the same objects, such as the submit item's
 * selection set and attempt counter, sees them.
 */
package com.zalvetro.pro

import androidx.compose.runtime.Composable

internal class ProContrastBQuestionItem(
    private val questionB: ProQuestion,
    private val pair: ProContrastPair,
    private val selectedIdsState: androidx.compose.runtime.MutableState<Set<String>>,
    private val usedTtsState: androidx.compose.runtime.MutableState<Boolean>,
    private val tts: ProVocabularySpeech,
    private val usedWordHintState: androidx.compose.runtime.MutableState<Boolean>,
    private val glossary: List<ProPracticeWordMeaning>,
    private val phaseState: androidx.compose.runtime.MutableState<ProContrastPhase>,
    private val diffAttemptsState: androidx.compose.runtime.MutableIntState,
    private val speechReady: Boolean,
    private val wordHintState: androidx.compose.runtime.MutableState<Pair<String, String>>,
) {
    @Composable
    operator fun invoke(item: androidx.compose.foundation.lazy.LazyItemScope) {
        // Answers show in the Explanation phase or once three submissions have been made, the
        // count at which the submit item moves on regardless. Tapping a word toggles its id:
        // {"w1"} tapped on "w1" becomes {}. Only additions are tracked.
        ProContrastQuestionCard(
            side = "B",
            question = questionB,
            segments = pair.bSegments,
            selectedIds = selectedIdsState.value,
            showAnswers = phaseState.value == ProContrastPhase.Explanation || diffAttemptsState.intValue >= 3,
            highlightDifferences = phaseState.value == ProContrastPhase.Difference,
            onSelect = { wordId ->
                val selected = wordId in selectedIdsState.value
                selectedIdsState.value = if (selected) selectedIdsState.value - wordId else selectedIdsState.value + wordId
                if (!selected) track("contrast_pair_difference_selected", mapOf("pair_id" to pair.id, "side" to "B"))
            },
            onPlay = {
                if (speechReady) {
                    // If speech is not ready, the tap does nothing, so the TTS flag stays false
                    // and nothing is spoken.
                    usedTtsState.value = true
                    tts.speak(questionB.italian)
                }
            },
            onHint = { word ->
                usedWordHintState.value = true
                wordHintState.value = word to wordMeaning(glossary, word, questionB)
            },
        )
    }
}
