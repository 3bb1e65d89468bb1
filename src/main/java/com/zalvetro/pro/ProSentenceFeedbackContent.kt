/*
 * Drives the step after an answer has been graded: it shows SentenceFeedback for the current item
 * and, when the learner moves on, either ends the session or advances to the next queued id. Every
 * mutable field is delegated to a MutableState supplied by the caller, so reads and writes here go
 * straight to Compose state that other holders of the same objects also observe.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

internal class ProSentenceFeedbackContent(
    private val item: ProSentenceItem,
    private val question: ProSentenceSource,
    private val repository: ProSentenceRepository,
    latestOutcomeState: MutableState<ProSentenceOutcome?>,
    activeIdsState: MutableState<List<String>?>,
    indexState: MutableState<Int>,
    phaseState: MutableState<ProSentencePhase>,
    revealedState: MutableState<Set<String>>,
    selectedChunkState: MutableState<String?>,
    assignmentsState: MutableState<Map<String, ProSentenceRole>>,
    parseSubmittedState: MutableState<Boolean>,
    parseCorrectState: MutableState<Boolean>,
    selectedSkeletonState: MutableState<String?>,
    selectedAnswerState: MutableState<String?>,
    hintCountState: MutableState<Int>,
    submittingState: MutableState<Boolean>,
    tokenState: MutableState<String>,
    outcomesState: MutableState<List<ProSentenceOutcome>>,
) {
    /**
     * These are delegated properties, so assigning one writes the underlying MutableState and
     * triggers recomposition of anything reading it.
     */
    private var latestOutcome by latestOutcomeState
    private var activeIds by activeIdsState
    private var index by indexState
    private var phase by phaseState
    private var revealed by revealedState
    private var selectedChunk by selectedChunkState
    private var assignments by assignmentsState
    private var parseSubmitted by parseSubmittedState
    private var parseCorrect by parseCorrectState
    private var selectedSkeleton by selectedSkeletonState
    private var selectedAnswer by selectedAnswerState
    private var hintCount by hintCountState
    private var submitting by submittingState
    private var token by tokenState
    private var outcomes by outcomesState

    @Composable
    fun LazyItemScope.Render() {
        SentenceFeedback(
            item = item,
            question = question,
            outcome = latestOutcome,
            onNext = remember(repository) {
                {
                    // A null queue counts as empty, so with no active ids this branch always
                    // completes the session. With five ids and index 4, 4 + 1 >= 5 selects
                    // Complete; with index 2 it advances to 3.
                    val size = activeIds.orEmpty().size
                    if (index + 1 >= size) { repository.clearSession(); phase = ProSentencePhase.Complete }
                    else {
                        // The index is bumped before the reset and the snapshot, so the saved
                        // session already points at the next item rather than the one just
                        // reviewed.
                        index++
                        resetForNext(
                            ::phase, ::revealed, ::selectedChunk, ::assignments, ::parseSubmitted, ::parseCorrect,
                            ::selectedSkeleton, ::selectedAnswer, ::hintCount, ::latestOutcome, ::submitting,
                        )
                        // The snapshot is built only after the per-item fields are reset, so a
                        // restored session resumes with the cleared selections of the new item.
                        repository.saveSession(snapshot(
                            token, activeIds, repository, index, phase, revealed, selectedChunk,
                            assignments, parseSubmitted, parseCorrect, selectedSkeleton, selectedAnswer,
                            outcomes, hintCount, latestOutcome,
                        ))
                    }
                }
            },
        )
    }
}
