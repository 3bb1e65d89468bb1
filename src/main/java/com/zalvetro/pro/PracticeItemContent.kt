/*
 * Renders one practice list item as a status row stacked above the question card, 12 dp apart,
 * implemented as a callable object that can stand in for a composable lazy-list item lambda.
 * Everything it shows comes from constructor values. It writes back only through the shared
 * mutable states it was given: the question card's measured vertical offset, the feedback offset
 * derived from it, the index, report and teacher sheet flags. Reading `pending`, `tts` and
 * `ttsReady` through `.value` inside `invoke` ties recomposition to those states.
 */
package com.zalvetro.pro

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.unit.dp

internal class PracticeItemContent(
    private val practicePosition: Int,
    private val practiceQuestions: List<ProQuestion>,
    private val displayedAnswer: Boolean?,
    private val question: ProQuestion,
    private val learningTrack: ProTrack,
    private val onNavigate: ((Int) -> Unit)?,
    private val title: String,
    private val questionCardOffset: MutableIntState,
    private val pending: MutableState<Boolean?>,
    private val showingIndex: MutableState<Boolean>,
    private val linkedLesson: ProLesson?,
    private val supportImage: ProLearningImage?,
    private val translationMode: TranslationMode,
    private val errorReason: String?,
    private val isFavorite: Boolean,
    private val onTranslationMode: (TranslationMode) -> Unit,
    private val submitAnswer: (Boolean) -> Unit,
    private val onErrorReason: (String) -> Unit,
    private val onToggleFavorite: () -> Unit,
    private val onNext: () -> Unit,
    private val feedbackOffset: MutableIntState,
    private val relatedQuestion: ProQuestion?,
    private val noChineseMode: Boolean,
    private val practiceProgress: ProPracticeProgress,
    private val isDailyPractice: Boolean,
    private val glossary: List<ProPracticeWordMeaning>,
    private val showAnswerFeedback: Boolean,
    private val showingQuestionReport: MutableState<Boolean>,
    private val showingTeacher: MutableState<Boolean>,
    private val tts: MutableState<TextToSpeech?>,
    private val ttsReady: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit{

    @Composable
    override fun invoke(item: LazyItemScope) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The position is zero-based, so the status gets position plus one, and position 0
            // shows as 1. The total is clamped to at least 1, so an empty question list still
            // reports 1. Going back is offered only past the first item and only when `onNavigate`
            // exists, and it asks for position minus one. The index click handler is non-null only
            // when navigation exists and `title` equals that exact literal; otherwise the status
            // gets null.
            ProPracticeStatus(
                currentIndex = practicePosition + 1,
                total = practiceQuestions.size.coerceAtLeast(1),
                selectedAnswer = pending.value,
                feedbackAnswer = displayedAnswer,
                correctAnswer = question.answer,
                track = learningTrack,
                canGoPrevious = practicePosition > 0 && onNavigate != null,
                onPrevious = { onNavigate?.invoke(practicePosition - 1) },
                onIndexClick = if (onNavigate != null && title == "收藏题") ({ showingIndex.value = true }) else null,
            )
            // The Box's y position within the Column is truncated to an Int and stored in
            // `questionCardOffset` on every layout pass. The feedback offset below is built on top
            // of this value.
            Box(
                modifier = Modifier.onGloballyPositioned { coordinates ->
                    questionCardOffset.intValue = coordinates.positionInParent().y.toInt()
                },
                contentAlignment = Alignment.TopStart,
            ) {
                // The feedback callback adds whatever `questionCardOffset` holds at the moment of
                // the call. For example, a card-relative offset of 240 with a stored card offset
                // of 96 records 336. The report and teacher sheet callbacks pass the card's
                // visibility flag straight into the shared states.
                ProQuestionCard(
                    question = question,
                    linkedLesson = linkedLesson,
                    supportImage = supportImage,
                    translationMode = translationMode,
                    userAnswer = displayedAnswer,
                    errorReason = errorReason,
                    isFavorite = isFavorite,
                    onTranslationModeChange = onTranslationMode,
                    onFeedback = submitAnswer,
                    onErrorReasonChange = onErrorReason,
                    onToggleFavorite = onToggleFavorite,
                    track = learningTrack,
                    onNext = onNext,
                    // The card reports the feedback position within itself; store it relative to the list item.
                    onFeedbackOffsetChange = { feedbackOffset.intValue = it + questionCardOffset.intValue },
                    relatedQuestion = relatedQuestion,
                    isPreview = false,
                    noChineseMode = noChineseMode,
                    practiceProgress = practiceProgress,
                    isDailyPractice = isDailyPractice,
                    glossaryMeanings = glossary,
                    tts = tts.value,
                    ttsReady = ttsReady.value,
                    showAnswerFeedback = showAnswerFeedback,
                    onReportSheetChange = { showingQuestionReport.value = it },
                    onTeacherSheetChange = { showingTeacher.value = it },
                )
            }
        }
    }
}
