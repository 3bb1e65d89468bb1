/*
 * Composes one lazy-list item for the parsing phase, where the learner picks a chunk and then a
 * role for it. It reads the selected chunk, the role assignments and the submission flags from
 * caller-owned state, and hands them to SentenceParsing along with three remembered callbacks:
 * select a chunk, assign a role to the selection, and check. A chunk must be selected before
 * assigning, because assign uses the selection and then clears it. The check callback grades the
 * answer on its first effective call and fills in the correct roles when it is wrong. A later call
 * moves the phase to Independent.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class ProSentenceParsingItem(
    private val item: ProSentenceItem,
    private val selectedChunkState: MutableState<String?>,
    private val assignmentsState: MutableState<Map<String, ProSentenceRole>>,
    private val parseSubmittedState: MutableState<Boolean>,
    private val parseCorrectState: MutableState<Boolean>,
    private val submittingState: MutableState<Boolean>,
    private val phaseState: MutableState<ProSentencePhase>,
    private val hintCountState: MutableState<Int>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
        sourceInformation(
            composer,
            "C176@10854L22,177@10921L124,178@11090L741,175@10726L1136:ProSentenceScreen.kt#luu2i8"
        )
        // Skips the body and keeps the earlier output when the changed flags report no change and
        // the composer allows skipping.
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1865364084,
                    changed,
                    -1,
                    "com.zalvetro.pro.ProSentenceScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProSentenceScreen.kt:175)"
                )
            }
            // These reads subscribe the item to the four states for recomposition. The callbacks
            // read the states again when they run, so they act on current values rather than these
            // locals.
            val selectedChunkId = selectedChunkState.value
            val assignments = assignmentsState.value
            val parseSubmitted = parseSubmittedState.value
            val parseCorrect = parseCorrectState.value
            composer.startReplaceGroup(-1866990000)
            sourceInformation(composer, "CC(remember):ProSentenceScreen.kt#9igjgp")
            val rememberedClick = composer.rememberedValue()
            val chunkClick = if (rememberedClick === Composer.Empty) {
                // Selecting a chunk replaces any earlier selection; only one chunk id is held at a
                // time.
                val value = { id: String ->
                    selectedChunkState.value = id
                    Unit
                }
                composer.updateRememberedValue(value)
                value
            } else rememberedClick
            val onChunkClick = chunkClick as (String) -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1866987754)
            sourceInformation(composer, "CC(remember):ProSentenceScreen.kt#9igjgp")
            val rememberedAssign = composer.rememberedValue()
            // Assigns the role to the selected chunk, unless the answer was already submitted
            val assign = if (rememberedAssign === Composer.Empty) {
                val value = { role: ProSentenceRole ->
                    if (!parseSubmittedState.value) {
                        // With no chunk selected, choosing a role does nothing.
                        val selected = selectedChunkState.value
                        if (selected != null) {
                            // Adding a pair to the map replaces an earlier role for the same
                            // chunk. For example, assigning role R to chunk "c2" and then role S
                            // to it leaves only "c2" to S.
                            assignmentsState.value = assignmentsState.value + (selected to role)
                            selectedChunkState.value = null
                        }
                    }
                    Unit
                }
                composer.updateRememberedValue(value)
                value
            } else rememberedAssign
            val onAssign = assign as (ProSentenceRole) -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1866981729)
            sourceInformation(composer, "CC(remember):ProSentenceScreen.kt#9igjgp")
            // The check lambda captures item, so it is rebuilt when a different item instance
            // arrives. The other callbacks read only state fields and are built once.
            val itemChanged = composer.changedInstance(item)
            val rememberedCheck = composer.rememberedValue()
            val check = if (itemChanged || rememberedCheck === Composer.Empty) {
                val value = {
                    if (!submittingState.value &&
                        assignmentsState.value.size == item.chunks.size
                    ) {
                        // submittingState is true only while this block runs; a call that finds it
                        // true returns without touching any state.
                        submittingState.value = true
                        if (parseSubmittedState.value) {
                            // A second check after submitting moves on to the next phase
                            phaseState.value = ProSentencePhase.Independent
                        } else {
                            // The answer is correct only when each chunk's assigned role equals
                            // its own role. One mismatch makes it wrong.
                            parseCorrectState.value = item.chunks.all { chunk ->
                                assignmentsState.value[chunk.id] == chunk.role
                            }
                            parseSubmittedState.value = true
                            if (!parseCorrectState.value) {
                                // A wrong answer counts as a hint and shows the correct roles
                                hintCountState.value = hintCountState.value + 1
                                // Replacing the map with the correct roles keeps the size equal to
                                // the chunk count, so the next check passes the size test and
                                // advances the phase.
                                assignmentsState.value =
                                    item.chunks.associate { chunk -> chunk.id to chunk.role }
                            }
                        }
                        // Resetting the flag lets the next check run, for example the one that
                        // moves on to Independent.
                        submittingState.value = false
                    }
                    Unit
                }
                composer.updateRememberedValue(value)
                value
            } else rememberedCheck
            val onCheck = check as () -> Unit
            composer.endReplaceGroup()
            // SentenceParsing receives the state values read at the top together with the three
            // callbacks.
            SentenceParsing(
                item,
                selectedChunkId,
                assignments,
                parseSubmitted,
                parseCorrect,
                onChunkClick,
                onAssign,
                onCheck,
                composer,
                1769472
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
