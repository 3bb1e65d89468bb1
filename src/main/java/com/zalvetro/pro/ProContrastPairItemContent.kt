/*
 * Provides the two Compose pieces of a contrast-pair practice item: an answer step where the
 * learner marks questions A and B as true or false, and an explanation step shown afterwards. On
 * submit, the answer step builds a ProContrastOutcome from the screen's difference-finding
 * counters, the correctness of both answers and the hint and TTS flags. It then records the
 * outcome, marks practice for the goal, sends two tracking events, appends the outcome to the list
 * and switches the phase to Explanation. The explanation step reads the same screen-owned state
 * and hands all of it to nextPair when the learner moves on.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Content of the answer item in ProContrastPairScreen; all state is owned by the screen.
@Composable
internal fun LazyItemScope.ProContrastPairItemContent(
    answerA: MutableState<Boolean?>,
    answerB: MutableState<Boolean?>,
    diffFirstTry: MutableState<Boolean>,
    diffAttempts: MutableIntState,
    questionA: ProQuestion,
    questionB: ProQuestion,
    usedHint: MutableState<Boolean>,
    usedWordHint: MutableState<Boolean>,
    usedTts: MutableState<Boolean>,
    repository: ProContrastPairRepository,
    pair: ProContrastPair,
    context: Context,
    goal: ProTrack,
    phase: MutableState<ProContrastPhase>,
    outcomes: MutableState<List<ProContrastOutcome>>,
    track: (String, Map<String, Any?>) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Each picker writes straight into the screen's state, so a choice survives recomposition;
        // a null value means that question is still unanswered.
        ProContrastTruthPicker(
            label = "题目 A",
            value = answerA.value,
            onChange = { answerA.value = it },
        )
        ProContrastTruthPicker(
            label = "题目 B",
            value = answerB.value,
            onChange = { answerB.value = it },
        )
        // Submitting needs both answers chosen; picking only A leaves the button disabled.
        val canSubmit = answerA.value != null && answerB.value != null
        // The outcome snapshots the state at click time. The phase is set last, after the outcome
        // is recorded, tracked and appended.
        ProContrastPrimaryButton(
            text = "检查两道题",
            enabled = canSubmit,
            onClick = {
                val outcome = ProContrastOutcome(
                    differenceCorrectFirstTry = diffFirstTry.value,
                    differenceAttemptCount = diffAttempts.intValue,
                    questionACorrect = (answerA.value == questionA.answer),
                    questionBCorrect = (answerB.value == questionB.answer),
                    usedChineseHint = usedHint.value,
                    usedWordHint = usedWordHint.value,
                    usedTts = usedTts.value,
                )
                repository.record(pair, outcome)
                ProReminder.markPractice(context, goal)
                track(
                    "contrast_pair_answers_submitted",
                    mapOf(
                        "pair_id" to pair.id,
                        "a_correct" to outcome.questionACorrect,
                        "b_correct" to outcome.questionBCorrect,
                    ),
                )
                track(
                    "contrast_pair_explanation_viewed",
                    mapOf("pair_id" to pair.id),
                )
                outcomes.value = outcomes.value + outcome
                phase.value = ProContrastPhase.Explanation
            },
        )
    }
}

/**
 * Holds the same state holders as the screen so the explanation step can read the chosen answers
 * and pass every holder to nextPair.
 */
internal class ProContrastPairItemContent(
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
        // The mascot gets true only when both answers match their questions; one wrong answer
        // gives false.
        ProMascotAnswerImage(
            goal,
            answerA.value == questionA.answer && answerB.value == questionB.answer,
            Modifier.size(68.dp),
        )
        // Word training is offered only once the difference has been found. `finished` is true on
        // the last pair, for example index 2 with three ids gives 3 >= 3. Both moving-on callbacks
        // call nextPair with the same state and differ only in the final flag: true for word
        // training, false for going back to the goal.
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
