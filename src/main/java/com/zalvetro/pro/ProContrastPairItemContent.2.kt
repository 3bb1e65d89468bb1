package com.zalvetro.pro

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Result screen for one contrast pair. It reads the shared state holders and passes all of them on
 * when the user leaves the pair.
 */
private class ProContrastPairItemContent(
    private val goal: ProTrack,
    private val questionA: ProQuestion,
    private val questionB: ProQuestion,
    private val pair: ProContrastPair,
    private val pairIds: MutableState<List<String>>,
    private val index: MutableIntState,
    private val phase: MutableState<ProContrastPhase>,
    private val repository: ProContrastPairRepository,
    private val selectedIds: MutableState<Set<String>>,
    private val diffAttempts: MutableIntState,
    private val diffFirstTry: MutableState<Boolean>,
    private val diffFound: MutableState<Boolean>,
    private val answerA: MutableState<Boolean?>,
    private val answerB: MutableState<Boolean?>,
    private val usedHint: MutableState<Boolean>,
    private val usedWordHint: MutableState<Boolean>,
    private val usedTts: MutableState<Boolean>,
    private val hintText: MutableState<String>,
    private val onOpenOriginalQuestions: (String, List<ProQuestion>) -> Unit,
    private val outcomes: MutableState<List<ProContrastOutcome>>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The mascot shows success only when both A and B match their correct answers.
        ProMascotAnswerImage(
            goal,
            answerA.value == questionA.answer && answerB.value == questionB.answer,
            Modifier.size(68.dp),
        )
        // Both exits pass identical state to nextPair and differ only in the last flag. Word
        // training unlocks only after the difference was found. finished is true on the last pair,
        // and also when pairIds is empty.
        ProContrastExplanation(
            pair = pair,
            questionA = questionA,
            questionB = questionB,
            correctA = answerA.value == questionA.answer,
            correctB = answerB.value == questionB.answer,
            wordTrainingUnlocked = diffFound.value,
            onWordTraining = { nextPair(repository, pairIds, index, phase, outcomes, selectedIds, diffAttempts, diffFirstTry, diffFound, answerA, answerB, usedHint, usedWordHint, usedTts, hintText, true) },
            onOpenOriginal = { onOpenOriginalQuestions("原题完整解析", listOf(questionA, questionB)) },
            onBackToGoal = { nextPair(repository, pairIds, index, phase, outcomes, selectedIds, diffAttempts, diffFirstTry, diffFound, answerA, answerB, usedHint, usedWordHint, usedTts, hintText, false) },
            finished = index.value + 1 >= pairIds.value.size,
        )
    }
}
