/*
 * Renders the body of one practice question into the caller's column, top to bottom: a
 * daily-reason badge or a header row, an optional official image, the Italian sentence with a
 * speak button, then the translation controls. The caller owns the word-selection and saved-word
 * MutableStates, and the word callbacks here both read and write them. Selecting a word before any
 * answer exists is recorded as practice help. The same BringIntoViewRequester goes to
 * TranslationModeContent and to the Chinese panel, which lets the mode control scroll that panel
 * into view.
 */
package com.zalvetro.pro

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.ProQuestionSurfaceContent(
    isDailyPractice: Boolean,
    localProgress: ProPracticeProgress,
    learningTrack: ProTrack,
    question: ProQuestion,
    noChineseMode: Boolean,
    translationMode: TranslationMode,
    translationRequester: BringIntoViewRequester,
    showsFavoriteControl: Boolean,
    onToggleFavorite: () -> Unit,
    isFavorite: Boolean,
    sentenceWords: List<ProPracticeWord>,
    haptics: HapticFeedback,
    selectedWordID: MutableState<Int?>,
    selectedAnswer: Boolean?,
    savedWordIDs: MutableState<Set<String>>,
    context: Context,
    sourceCategory: String,
    tts: TextToSpeech?,
    ttsReady: Boolean,
    onTranslationMode: (TranslationMode) -> Unit,
    translationScope: CoroutineScope
) {
    // In daily practice the badge appears only when dailyReason returns a reason for this
    // question; with null, nothing is drawn and no header row replaces it.
    if (isDailyPractice) {
        localProgress.dailyReason(learningTrack, question.id)?.let { reason ->
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = softBlue,
                border = BorderStroke(1.dp, textBlue.copy(alpha = 0.25f))
            ) { DailyReasonBadge(reason) }
        }
    }
    if (!isDailyPractice) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) gives the label column all the width the favorite button leaves, so the
            // button stays pinned at the row's end.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                ProChineseText(
                    "官方题号 ${question.officialNumber}", color = Color.Gray,
                    style = MaterialTheme.typography.labelSmall
                )
                ProChineseText(
                    ProGoalContent.label(question, learningTrack),
                    color = primaryBlue,
                    style = MaterialTheme.typography.labelSmall
                )
            }

            if (showsFavoriteControl) {
                // The 44dp minimum keeps the favorite control a usable touch target even though
                // the icon itself may be smaller.
                IconButton(
                    onClick = onToggleFavorite,
                    modifier = Modifier.sizeIn(minWidth = 44.dp, minHeight = 44.dp)
                ) { FavoriteIcon(isFavorite) }
            }
        }
    }
    // With no imagePath, both the image and its caption are skipped; a present image always takes
    // the full width at a fixed 210dp height.
    question.imagePath?.let { imagePath ->

        ProOfficialQuestionImage(
            imagePath = imagePath,
            contentDescription = "官方题目图片 ${question.officialNumber}",
            modifier = Modifier
                .fillMaxWidth()
                .height(210.dp)
        )

        if (!isDailyPractice) {
            ProChineseText(
                "Figura del quesito · ${question.officialNumber}", color = Color.Gray,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
    // Daily practice uses slightly smaller sentence text, 24sp on 33sp lines, against 25sp on 35sp
    // lines elsewhere.
    val italianSentenceFontSize = if (isDailyPractice) 24 else 25
    val italianSentenceLineHeight = if (isDailyPractice) 33 else 35
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Tappable hint words appear only in HINT mode, with Chinese allowed and at least one
        // word; an empty word list falls back to the plain sentence.
        if (noChineseMode || translationMode != TranslationMode.HINT || sentenceWords.isEmpty()) {
            ProChineseText(
                question.italian, modifier = Modifier.weight(1f), fontSize = italianSentenceFontSize.sp,
                fontWeight = FontWeight.Black,
                lineHeight = italianSentenceLineHeight.sp
            )
        } else {
            // selectedAnswer and question are captured by value, so they are remember keys;
            // otherwise a stale lambda would still mark help after an answer or for the previous
            // question.
            val onWordClick = remember(haptics, selectedWordID, selectedAnswer, localProgress, learningTrack, question) {
                { word: ProPracticeWord ->
                    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    // The selection ID is the word's startUTF16 offset, so tapping works as a
                    // toggle: with 5 selected, tapping that word again gives null, while tapping
                    // the word at 12 gives 12.
                    selectedWordID.value = if (selectedWordID.value == word.startUTF16) {
                        null
                    } else {
                        word.startUTF16
                    }
                    // Help is recorded only when the tap leaves a word selected and no answer has
                    // been chosen yet; deselecting records nothing.
                    if (selectedWordID.value != null && selectedAnswer == null) {
                        localProgress.markPracticeHelp(learningTrack, question.id)
                    }
                }
            }
            // The set is read at call time through the state, so keying on the state object is
            // enough to see later saves.
            val isSaved = remember(savedWordIDs) {
                { word: ProPracticeWord -> word.savedID in savedWordIDs.value }
            }
            val onBookmarkClick = remember(savedWordIDs, context, learningTrack, question, sourceCategory) {
                { word: ProPracticeWord ->
                    val saved = word.savedID !in savedWordIDs.value
                    setProSavedWord(context, learningTrack, word.savedID, saved, question, sourceCategory, word.word, word.meaning.orEmpty())
                    // The set is re-read from storage after the write instead of being edited
                    // locally, so the UI reflects what setProSavedWord persisted.
                    savedWordIDs.value = proSavedWordIDs(context, learningTrack)
                }
            }
            // Word speech uses a "word-" utterance ID, kept apart from the "question-" ID of the
            // whole-sentence button.
            val onWordSpeak = remember(context, tts, ttsReady, question) {
                { text: String ->
                    speakItalian(context, tts, ttsReady, text, "word-${question.id}")
                }
            }
            ProPracticeHintSentence(
                words = sentenceWords,
                selectedID = selectedWordID.value,
                onSelect = onWordClick,
                isSaved = isSaved,
                onSave = onBookmarkClick,
                onSpeak = onWordSpeak,
                speechReady = ttsReady,
                modifier = Modifier.weight(1f)
            )
        }
        // The speaker button is present in both sentence variants and reads the full Italian text.
        val onSpeak = remember(context, tts, ttsReady, question) {
            {
                speakItalian(context, tts, ttsReady, question.italian, "question-${question.id}")
            }
        }
        IconButton(
            onClick = onSpeak
        ) { SpeakerIcon(ttsReady) }
    }
    // No-Chinese mode replaces the translation controls and any translation with a notice,
    // whatever translationMode holds.
    if (noChineseMode) {
        ProChineseText(
            "无中文模式 · 提交答案后显示中文解析",
            color = textBlue,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    } else {
        Surface(
            shape = RoundedCornerShape(20.dp),
            color = appBackground,
            border = BorderStroke(1.dp, cardBorder)
        ) {
            TranslationModeContent(
                translationMode = translationMode,
                updateMode = onTranslationMode,
                translationScope = translationScope,
                translationRequester = translationRequester
            )
        }
        // Only CHINESE mode draws the translation panel, and that panel is where the requester is
        // attached.
        when (translationMode) {
            TranslationMode.CHINESE -> {
                Surface(
                    modifier = Modifier.bringIntoViewRequester(translationRequester),
                    shape = RoundedCornerShape(20.dp),
                    color = softBlue,
                    border = BorderStroke(1.dp, textBlue.copy(alpha = 0.18f))
                ) { ChineseTranslationContent(question) }
            }

            // HINT's help lives in the tappable sentence above, and ITALIAN shows nothing more
            // here.
            TranslationMode.HINT, TranslationMode.ITALIAN -> Unit
        }
    }
}
