/*
 * Composes one lazy-list item for the learning phase of a sentence exercise: it reads the revealed
 * chunk ids from shared state and passes them to SentenceLearning together with three callbacks.
 * Each callback is stored in the composer's remembered slots inside its own replace group, so the
 * same lambda instance is reused across recompositions until its inputs change. The callbacks
 * write back into the caller's state objects, updating the revealed ids, the hint count and the
 * phase. Continuing switches the phase to Parsing.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * The three MutableState fields belong to the caller. Every write made by the callbacks below goes
 * into them, so the caller and other items see the new values.
 */
internal class ProSentenceLearningItem(
    private val item: ProSentenceItem,
    private val speechReady: Boolean,
    private val tts: ProVocabularySpeech,
    private val revealedState: MutableState<Set<String>>,
    private val hintCountState: MutableState<Int>,
    private val phaseState: MutableState<ProSentencePhase>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
        sourceInformation(
            composer,
            "C169@10307L94,170@10445L57,171@10545L36,168@10231L381:ProSentenceScreen.kt#luu2i8"
        )
        // When the changed flags report no change and the composer allows skipping, the whole body
        // is skipped and the earlier output is kept. Otherwise the item is composed in full.
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1869074525,
                    changed,
                    -1,
                    "com.zalvetro.pro.ProSentenceScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProSentenceScreen.kt:168)"
                )
            }
            // Reading the state here ties this item's recomposition to the revealed ids. The
            // callbacks instead read revealedState.value at the time they run, so they never act
            // on this snapshot.
            val revealed = revealedState.value
            composer.startReplaceGroup(-1867007432)
            sourceInformation(composer, "CC(remember):ProSentenceScreen.kt#9igjgp")
            // On first composition this returns Composer.Empty, so the toggle is built and stored.
            // Later compositions get the stored lambda back, and because the toggle depends only
            // on revealedState, nothing forces a rebuild.
            val rememberedToggle = composer.rememberedValue()
            // Tapping a chunk toggles whether it is revealed
            val toggle = if (rememberedToggle === Composer.Empty) {
                // With revealed set to {"a"}, tapping chunk a yields an empty set and tapping b
                // yields {"a", "b"}. A new set is assigned each time, so the state change is
                // observed.
                val value = { chunk: ProSentenceChunk ->
                    revealedState.value =
                        (if (revealedState.value
                                .contains(chunk.id)
                        ) revealedState.value - chunk.id else revealedState.value + chunk.id)
                    Unit
                }
                composer.updateRememberedValue(value)
                value
            } else {
                rememberedToggle
            }
            val onRevealedChange = toggle as (ProSentenceChunk) -> Unit
            // Each startReplaceGroup must be closed before the next one opens; otherwise the
            // remembered slots would shift between compositions.
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1867003053)
            sourceInformation(composer, "CC(remember):ProSentenceScreen.kt#9igjgp")
            // speechReady and tts are captured by value, so the lambda is rebuilt when either
            // changes. Otherwise it would keep an old ready flag.
            val speechChanged = composer.changed(speechReady) or composer.changedInstance(tts)
            val rememberedSpeak = composer.rememberedValue()
            val speak = if (speechChanged || rememberedSpeak === Composer.Empty) {
                // Listening to a chunk counts as a hint only when speech is available
                val value =
                    { text: String ->
                        if (speechReady) {
                            // The hint is counted before speaking. When speechReady is false the text is
                            // still passed to speak, but nothing is counted.
                            hintCountState.value = hintCountState.value + 1
                        }
                        tts.speak(text)
                        Unit
                    }
                composer.updateRememberedValue(value)
                value
            } else rememberedSpeak
            val onSpeak = speak as (String) -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1866999874)
            sourceInformation(composer, "CC(remember):ProSentenceScreen.kt#9igjgp")
            val rememberedContinue = composer.rememberedValue()
            // Continue reads no inputs, so it is built once and reused for the life of this item.
            val continueAction = if (rememberedContinue === Composer.Empty) {
                val value = {
                    phaseState.value = ProSentencePhase.Parsing
                    Unit
                }
                composer.updateRememberedValue(value)
                value
            } else rememberedContinue
            val onContinue = continueAction as () -> Unit
            composer.endReplaceGroup()
            // SentenceLearning receives the revealed set read at the top, along with the three
            // callbacks, which stay stable unless speech state changes.
            SentenceLearning(
                item,
                revealed,
                onRevealedChange,
                onSpeak,
                onContinue,
                composer,
                24960
            )
            // Closes the trace section opened above, and only when tracing is active, so start and
            // end stay paired.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
