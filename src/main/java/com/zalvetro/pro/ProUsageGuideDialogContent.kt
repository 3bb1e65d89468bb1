/*
 * Full-screen composable guide that builds a scrollable practice question from caller-owned
 * mutable states and picks one of three bodies on each composition. When the track is CAP_KB and a
 * cap question is loaded, it shows that question with its options, choice and answer controls,
 * then a result and an optional lesson once an answer exists. Otherwise a loaded ordinary question
 * gets a speech row, optional Chinese text, an answer row and a result. With neither loaded, it
 * shows a loading item. The state values are read during composition, so changing them rebuilds
 * the list.
 */
package com.zalvetro.pro

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Every piece of guide state comes in as a MutableState owned by the caller, so child items can
 * read and write the same values; an instance is used as a composable lambda.
 */
internal class ProUsageGuideDialogContent(
    private val onClose: () -> Unit,
    private val track: ProTrack,
    private val questionState: MutableState<ProQuestion?>,
    private val capQuestionState: MutableState<ProCapQuestion?>,
    private val capAnswerState: MutableState<String?>,
    private val context: Context,
    private val capChoiceState: MutableState<String?>,
    private val capLessonState: MutableState<ProLesson?>,
    private val knowledgeState: MutableState<Boolean>,
    private val answerState: MutableState<Boolean?>,
    private val chineseState: MutableState<Boolean>,
    private val loadingState: MutableState<Boolean>,
    private val reloadState: MutableIntState,
    private val showingState: MutableState<Boolean>,
    private val speechState: MutableState<TextToSpeech?>,
    private val speechReadyState: MutableState<Boolean>
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // Fills the screen and pads for the status and navigation bars so content stays clear of
        // system bars.
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
            color = appBackground
        ) {
            LazyColumn(
                contentPadding = PaddingValues(24.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                // The close row, intro and track header come before every branch, including
                // loading.
                item { ProUsageGuideCloseRow(onClose, showingState) }
                item { ProUsageGuideIntro() }
                item { ProUsageGuideTrackHeader(track) }
                // Both question states are read once per list build. The cap question is used only
                // on the CAP_KB track, so a CAP_KB track with a null cap question falls through to
                // the ordinary question, or to loading if that is also null.
                val question = questionState.value
                val capQuestion = capQuestionState.value
                if (track == ProTrack.CAP_KB && capQuestion != null) {
                    item { ProUsageGuideCapIntro(capAnswerState) }
                    item { ProUsageGuideCapPrompt(capQuestion) }
                    item {
                        ProUsageGuideSpeakItem(context, capQuestion, speechState, speechReadyState)
                    }
                    // Adds one item per option, keyed by the option's key so rows keep their
                    // identity across recompositions; lazy list keys must be unique, so two
                    // options with the same key would clash.
                    items(
                        count = capQuestion.options.size,
                        key = { index -> "guide.option.${capQuestion.options[index].key}" }
                    ) { index ->
                        ProUsageGuideItemContent(capQuestion.options, index, capQuestion, capAnswerState)
                    }
                    // A null answer means not yet answered, so choice and submit controls show;
                    // once an answer is set they are replaced by the result and follow-up notes.
                    if (capAnswerState.value == null) {
                        item {
                            ProUsageGuideChoiceRow(capQuestion, capChoiceState)
                        }
                        item {
                            ProUsageGuideAnswerButton(capAnswerState, capChoiceState)
                        }
                    } else {
                        item { ProUsageGuideCapResult(capQuestion, capAnswerState) }
                        // The lesson card is added only when a lesson is loaded; a null lesson
                        // skips it.
                        capLessonState.value?.let { lesson ->
                            item {
                                ProUsageGuideLessonCard(knowledgeState, lesson)
                            }
                        }
                        item { ProUsageGuideCapWrongNote() }
                        item { ProUsageGuideCapNotRecordedNote() }
                        item { ProUsageGuideCapNext(onClose, showingState) }
                    }
                    // This spacer is added whether or not the cap question has been answered.
                    item { ProUsageGuideCapSpacer() }
                } else if (question != null) {
                    item { ProUsageGuideQuestionIntro(answerState) }
                    item { ProUsageGuideQuestionPrompt(question) }
                    item {
                        // The item object is built on each composition of this item and invoked at
                        // once.
                        with(ProUsageGuideSpeechRowItem(chineseState, context, question, speechState, speechReadyState)) { invoke() }
                    }
                    // The Chinese text item exists only while the toggle state is true.
                    if (chineseState.value) {
                        item { with(ProUsageGuideChineseItem(question)) { invoke() } }
                    }
                    if (answerState.value == null) {
                        item { with(ProUsageGuideAnswerRowItem(answerState)) { invoke() } }
                    } else {
                        item { with(ProUsageGuideResultItem(question, answerState)) { invoke() } }
                        // The explanation title and body are added only when the question carries
                        // an explanation.
                        question.explanation?.let { explanation ->
                            item { ProUsageGuideExplanationTitle(explanation) }
                            item {
                                ProUsageGuideExplanationBody(knowledgeState, explanation)
                            }
                        }
                        item { ProUsageGuideQuestionWrongNote() }
                        item { ProUsageGuideQuestionNotRecordedNote() }
                        item { ProUsageGuideQuestionNext(onClose, showingState) }
                    }
                } else {
                    // With no question available for this branch, the loading item receives the
                    // track, the reload counter and the loading flag.
                    item {
                        ProUsageGuideLoading(track, reloadState, loadingState)
                    }
                }
                // The end spacer closes the list in all three branches.
                item { ProUsageGuideEndSpacer() }
            }
        }
    }
}
