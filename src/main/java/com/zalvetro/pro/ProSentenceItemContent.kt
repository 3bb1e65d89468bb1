/*
 * Presents a sentence item for independent work and grades the learner's choice of skeleton and
 * answer. The selection callbacks only store the picked ids. onSubmit turns them, with the earlier
 * parse result and hint count, into a ProSentenceOutcome, may queue the item again, moves to
 * Feedback and hands a snapshot to the repository. All mutable fields delegate to caller-owned
 * MutableState objects.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

internal class ProSentenceItemContent(
    private val item: ProSentenceItem,
    private val ids: List<String>,
    private val repository: ProSentenceRepository,
    tokenState: MutableState<String>,
    indexState: MutableState<Int>,
    selectedSkeletonState: MutableState<String?>,
    selectedAnswerState: MutableState<String?>,
    phaseState: MutableState<ProSentencePhase>,
    submittingState: MutableState<Boolean>,
    parseCorrectState: MutableState<Boolean>,
    hintCountState: MutableState<Int>,
    latestOutcomeState: MutableState<ProSentenceOutcome?>,
    outcomesState: MutableState<List<ProSentenceOutcome>>,
    activeIdsState: MutableState<List<String>?>,
    revealedState: MutableState<Set<String>>,
    selectedChunkState: MutableState<String?>,
    assignmentsState: MutableState<Map<String, ProSentenceRole>>,
    parseSubmittedState: MutableState<Boolean>,
) {
    private var token by tokenState
    private var index by indexState
    private var selectedSkeleton by selectedSkeletonState
    private var selectedAnswer by selectedAnswerState
    private var phase by phaseState
    private var submitting by submittingState
    private var parseCorrect by parseCorrectState
    private var hintCount by hintCountState
    private var latestOutcome by latestOutcomeState
    private var outcomes by outcomesState
    private var activeIds by activeIdsState
    private var revealed by revealedState
    private var selectedChunk by selectedChunkState
    private var assignments by assignmentsState
    private var parseSubmitted by parseSubmittedState

    @Composable
    fun LazyItemScope.Render() {
        // The token id joins the session token and the current index with a bar, so index 3 gives
        // a key ending in |3; the same string is later passed to record.
        SentenceIndependent(
            item = item,
            tokenId = "$token|$index",
            selectedSkeletonId = selectedSkeleton,
            selectedAnswer = selectedAnswer,
            onSelectSkeleton = remember { { selectedSkeleton = it } },
            onSelectAnswer = remember { { selectedAnswer = it } },
            enabled = !submitting,
            onSubmit = remember(item, ids, repository) {
                {
                    // Submission needs both selections and the Independent phase, and the
                    // submitting flag blocks a second tap while one is in flight.
                    if (phase == ProSentencePhase.Independent && !submitting && selectedSkeleton != null && selectedAnswer != null) {
                        submitting = true
                        // first throws if the selected id is not among the item's options, so
                        // selections must come from skeletonOptions.
                        val option = item.skeletonOptions.first { it.id == selectedSkeleton }
                        val parseOk = parseCorrect
                        val ansOk = selectedAnswer == item.correctAnswerKey
                        // When the parse is wrong, the tag is the item's first error tag, or null
                        // if it has none. When the parse is right, a correct skeleton with a wrong
                        // answer gives rule_knowledge_error, and all three right gives null. A
                        // wrong skeleton gives its own tag, falling back to the item's first.
                        var tag: String? = when {
                            !parseOk -> item.errorTags.firstOrNull()
                            option.correct -> if (!ansOk) "rule_knowledge_error" else null
                            else -> option.errorTag ?: item.errorTags.firstOrNull()
                        }
                        // A correct answer without both a correct parse and a correct skeleton
                        // overrides any earlier tag. For example, parse right, skeleton wrong and
                        // answer right ends as lucky_correct_answer.
                        if (!(parseOk && option.correct) && ansOk) tag = "lucky_correct_answer"
                        val out = ProSentenceOutcome(parseOk, option.correct, ansOk, tag, hintCount)
                        latestOutcome = out
                        outcomes = outcomes + out
                        // A missed item is placed again up to three positions ahead.
                        if (!out.comprehensionCorrect) {
                            // The target is clamped to the last index of ids. With five ids, index
                            // 1 and index 3 both target 4, while index 4 gives 4, which is not
                            // ahead, so nothing is inserted.
                            val newIndex = (index + 3).coerceAtMost(ids.lastIndex)
                            if (newIndex > index && !ids.drop(index + 1).contains(item.id)) {
                                // Inserted at the target, shifting the id already there one place
                                // later, and is skipped when the item already appears later.
                                val m = ids.toMutableList(); m.add(newIndex, item.id); activeIds = m
                            }
                        }
                        // This is set before the snapshot so the saved state reopens on the
                        // feedback step.
                        phase = ProSentencePhase.Feedback
                        val s = snapshot(
                            token, activeIds, repository, index, phase, revealed, selectedChunk,
                            assignments, parseSubmitted, parseCorrect, selectedSkeleton, selectedAnswer,
                            outcomes, hintCount, latestOutcome,
                        )
                        // Roll back the attempt when it could not be recorded.
                        if (!repository.record(item, out, "$token|$index", s)) {
                            // Undoes the appended outcome and the latest result and returns to
                            // Independent, so the learner can submit again.
                            outcomes = outcomes.dropLast(1); latestOutcome = null; phase = ProSentencePhase.Independent
                        }
                        // This is cleared on both the recorded and the rolled-back paths, which
                        // re-enables the inputs through enabled = !submitting.
                        submitting = false
                    }
                }
            },
        )
    }
}
