/*
 * Renders the action dock under a true/false practice question in one of three states: picking and
 * confirming an answer, a fallback for a question already in answeredIDs with no displayed answer,
 * or feedback after an answer with navigation and retry. The class holds plain values fixed at
 * construction next to MutableState objects owned by the caller, and the dock both reads and
 * writes those states, so the caller must keep them across recompositions. A choice is only staged
 * in pending until the confirm button hands it to submitAnswer. Dock is a ColumnScope extension,
 * so it must be called inside a Column.
 */
package com.zalvetro.pro

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Plain parameters such as displayedAnswer, answeredIDs, reviewRequested and practicePosition are
 * vals read once per instance, so they change only when a new instance is built; the MutableState
 * fields are read during composition and recompose the dock when they change.
 */
internal class ProPracticeDockContent(
    private val displayedAnswer: Boolean?,
    private val answeredIDs: Set<String>,
    private val question: ProQuestion,
    private val legacyReview: MutableState<Boolean>,
    private val reviewRequested: Boolean,
    private val miniKeywords: List<ProPracticeWordMeaning>,
    private val speechContext: Context,
    private val tts: MutableState<TextToSpeech?>,
    private val ttsReady: MutableState<Boolean>,
    private val errorReason: String,
    private val onErrorReason: (String) -> Unit,
    private val retrying: MutableState<Boolean>,
    private val pending: MutableState<Boolean?>,
    private val submitAnswer: (Boolean) -> Unit,
    private val practicePosition: Int,
    private val onNavigate: ((Int) -> Unit)?,
    private val onNext: () -> Unit,
    private val retryAnswer: MutableState<Boolean?>,
    private val onTranslationMode: (TranslationMode) -> Unit,
    private val scope: CoroutineScope,
    private val scroll: LazyListState,
    private val onPracticeSimilar: (() -> Unit)?
) {
    /**
     * The when branches are tested in order, so the first branch wins whenever both its conditions
     * hold and the later branches only see what it rejected.
     */
    @Composable
    fun ColumnScope.Dock() {
        when {
            // Choice mode needs no displayed answer plus either an active retry or a question not
            // yet answered; with displayedAnswer non-null, retrying alone never reaches this
            // branch and the feedback branch is shown instead.
            displayedAnswer == null && (retrying.value || question.id !in answeredIDs) -> {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // A tap only stages the choice in pending, and both choices get the current
                    // pending value; nothing is submitted until the confirm button.
                    PracticeChoice(true, pending.value, Modifier.weight(1f)) { pending.value = true }
                    PracticeChoice(false, pending.value, Modifier.weight(1f)) { pending.value = false }
                }
                // Non-scoped overload, called explicitly from inside the column
                androidx.compose.animation.AnimatedVisibility(
                    visible = pending.value != null,
                    enter = fadeIn(tween(150)) + expandVertically(),
                    exit = fadeOut(tween(90)) + shrinkVertically()
                ) {
                    // This button is visible only while pending holds a choice, so there is never
                    // a confirm with nothing chosen.
                    Button(
                        onClick = {
                            val confirmed = pending.value
                            if (confirmed != null) {
                                // The choice is copied to a local first, then pending is cleared
                                // before submitting, which hides the button; a second tap that
                                // reads pending after it is cleared finds null and submits
                                // nothing.
                                pending.value = null
                                submitAnswer(confirmed)
                            }
                        },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp)
                    ) {
                        ProChineseText("确认作答")
                    }
                }
            }
            // Answered in an older version that did not store the chosen answer
            displayedAnswer == null -> {
                // Reached only when displayedAnswer is null, retrying is false and the question id
                // is already in answeredIDs.
                ProChineseText(
                    "\u65e7\u7248\u672c\u5df2\u8bb0\u5f55\u8fd9\u9053\u9898\u7684\u4f5c\u7b54\uff0c\u4f46\u672a\u4fdd\u5b58\u6240\u9009\u7b54\u6848\u3002\u9996\u6b21\u8bb0\u5f55\u5df2\u4fdd\u7559\u3002",
                    style = MaterialTheme.typography.bodySmall
                )
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The back button appears only past the first position and when onNavigate is
                    // supplied; at position 3 it navigates to 2, and its weight of 0.38 against 1
                    // gives it about 28% of the row.
                    if (practicePosition > 0 && onNavigate != null) {
                        OutlinedButton(
                            onClick = { onNavigate(practicePosition - 1) },
                            modifier = Modifier.weight(0.38f).heightIn(min = 52.dp)
                        ) {
                            ProChineseText("上一题")
                        }
                    }
                    Button(
                        onClick = onNext,
                        modifier = Modifier.weight(1f).heightIn(min = 52.dp)
                    ) {
                        ProChineseText("下一题")
                    }
                }
                // This only sets legacyReview; the dock never reads it back, so the caller decides
                // what the flag shows.
                TextButton(
                    onClick = { legacyReview.value = true },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    ProChineseText("查看题目")
                }
            }
            else -> {
                // A correct answer gets either a compact check and label when reviewRequested is
                // set, or the mini card with speakable keywords.
                if (displayedAnswer == question.answer) {
                    if (reviewRequested) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            ProChineseIcon(Icons.Rounded.CheckCircle, null, Modifier.size(18.dp), successGreen)
                            ProChineseText(
                                "\u7b54\u5bf9\u4e86 \u00b7 \u770b\u61c2\u539f\u56e0\u518d\u7ee7\u7eed",
                                modifier = Modifier.padding(start = 6.dp),
                                color = successGreen,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    } else {
                        // Each keyword tap passes the current engine and readiness to
                        // speakItalian, with an utterance id built from the question id, for
                        // example "keyword-42" for id 42.
                        ProCorrectAnswerMiniCard(question, miniKeywords, ttsReady.value) { keyword ->
                            speakItalian(speechContext, tts.value, ttsReady.value, keyword, "keyword-${question.id}")
                        }
                    }
                    // Confidence controls and the error reason they edit are hidden during a
                    // retry.
                    if (!retrying.value) {
                        ProAnswerConfidenceControls(errorReason, onErrorReason)
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Same back rule as the fallback branch, drawn as a tinted Surface that keeps
                    // the shared 18.dp corner shape.
                    if (practicePosition > 0 && onNavigate != null) {
                        Surface(
                            onClick = { onNavigate(practicePosition - 1) },
                            modifier = Modifier.weight(0.38f).height(52.dp),
                            shape = RoundedCornerShape(18.dp),
                            color = softBlue,
                            border = BorderStroke(1.dp, textBlue.copy(alpha = 0.25f))
                        ) {
                            ProChineseText("上一题")
                        }
                    }
                    Button(
                        onClick = onNext,
                        modifier = Modifier.weight(1f).heightIn(min = 52.dp),
                        shape = RoundedCornerShape(18.dp)
                    ) {
                        // The next-button label depends on correctness, matching the check made
                        // above.
                        ProChineseText(if (displayedAnswer == question.answer) "下一题" else "记住了，下一题")
                    }
                }
                // Retry and similar-question actions appear only after a wrong answer.
                if (displayedAnswer != question.answer) {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Retry sets retrying and clears both retryAnswer and pending so no stale
                        // choice stays staged, switches the translation mode to ITALIAN, then
                        // launches the scroll to list index 1 in scope because animateScrollToItem
                        // suspends and cannot run inside the click handler.
                        Surface(
                            onClick = {
                                retrying.value = true
                                retryAnswer.value = null
                                pending.value = null
                                onTranslationMode(TranslationMode.ITALIAN)
                                scope.launch { scroll.animateScrollToItem(1) }
                            },
                            modifier = Modifier.weight(1f).height(46.dp),
                            shape = RoundedCornerShape(16.dp),
                            color = softBlue
                        ) {
                            ProChineseText("再试一次")
                        }
                        // With no onPracticeSimilar the retry Surface is alone in the row and, at
                        // weight 1, fills its full width.
                        onPracticeSimilar?.let { similar ->
                            Surface(
                                onClick = similar,
                                modifier = Modifier.weight(1f).height(46.dp),
                                shape = RoundedCornerShape(16.dp),
                                color = cardBackground,
                                border = BorderStroke(1.dp, cardBorder)
                            ) {
                                ProChineseText("练相似题")
                            }
                        }
                    }
                }
            }
        }
    }
}
