/*
 * Draws the parts of a true/false practice question: the status row, the question card with its
 * feedback, the answer buttons, the explanation and reason pickers, the index dialog and small
 * icons. ProQuestionCard remembers per-question and per-goal values, passes them to the surface
 * content, and reveals the feedback column only once an answer exists and feedback is enabled.
 * Answers are booleans shown as VERO or FALSO throughout, and correctness is a comparison with
 * question.answer or a flag passed in. User actions leave through callbacks; the feedback column
 * also reports its position so the caller can scroll to it.
 */
package com.zalvetro.pro

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material.icons.rounded.Cancel
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Flag
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.style.TextAlign
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Opens a lesson by its id, where the practice's host can (ProfileFeatureHost). */
internal val LocalProOpenLesson = staticCompositionLocalOf<((String) -> Unit)?> { null }

/** The line above the question: position in the round, back to the previous one, and the verdict once answered. */
@Composable
internal fun ProPracticeStatus(
    currentIndex: Int,
    total: Int,
    selectedAnswer: Boolean?,
    feedbackAnswer: Boolean?,
    correctAnswer: Boolean,
    track: ProTrack,
    canGoPrevious: Boolean,
    onPrevious: () -> Unit,
    onIndexClick: (() -> Unit)?,
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Without a previous button the counter starts the row.
        if (canGoPrevious) TextButton(onClick = onPrevious) { ProChineseText("上一题") }
        // The counter is tappable only when a handler is given; otherwise the plain modifier
        // leaves it inert.
        val counter = Modifier.let { if (onIndexClick != null) it.clickable(onClick = onIndexClick) else it }
        // The index is shown exactly as passed, with no +1, unlike the index dialog. weight(1f)
        // pushes the verdict or label to the right edge.
        ProChineseText("第 $currentIndex / $total 题", counter.weight(1f), color = profileSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        // The verdict takes precedence, then a staged choice, then the goal label. For example, a
        // staged true with no feedback yet shows "已选 VERO".
        when {
            feedbackAnswer != null -> ProVerdictBadge(feedbackAnswer == correctAnswer)
            selectedAnswer != null -> ProChineseText("已选 ${if (selectedAnswer) "VERO" else "FALSO"}", color = textBlue, fontSize = 12.sp)
            else -> ProChineseText(track.label, color = primaryBlue, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun ProVerdictBadge(correct: Boolean) {
    val accent = if (correct) successGreen else errorRed
    // The badge background is the accent at 12% alpha, with the icon and text in the full accent.
    Surface(shape = RoundedCornerShape(12.dp), color = accent.copy(alpha = 0.12f)) {
        Row(Modifier.padding(horizontal = 10.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            ProChineseIcon(if (correct) Icons.Rounded.CheckCircle else Icons.Rounded.Cancel, null, Modifier.size(16.dp), accent)
            ProChineseText(if (correct) "答对了" else "答错了", Modifier.padding(start = 4.dp), color = accent, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * One practice question: the question surface (number, favourite, image, the Italian stem with its
 * word hints and speech, the translation modes), a report action, then the answer feedback and
 * any explaining image and linked lesson once answered.
 */
@Composable
internal fun ProQuestionCard(
    question: ProQuestion,
    linkedLesson: ProLesson?,
    supportImage: ProLearningImage?,
    translationMode: TranslationMode,
    userAnswer: Boolean?,
    errorReason: String?,
    isFavorite: Boolean,
    onTranslationModeChange: (TranslationMode) -> Unit,
    onFeedback: (Boolean) -> Unit,
    onErrorReasonChange: (String) -> Unit,
    onToggleFavorite: () -> Unit,
    track: ProTrack,
    onNext: () -> Unit,
    onFeedbackOffsetChange: (Int) -> Unit,
    relatedQuestion: ProQuestion?,
    isPreview: Boolean,
    noChineseMode: Boolean,
    practiceProgress: ProPracticeProgress,
    isDailyPractice: Boolean,
    glossaryMeanings: List<ProPracticeWordMeaning>,
    tts: TextToSpeech?,
    ttsReady: Boolean,
    showAnswerFeedback: Boolean,
    onReportSheetChange: (Boolean) -> Unit,
    onTeacherSheetChange: (Boolean) -> Unit,
) {
    val context = LocalContext.current
    val haptics = LocalHapticFeedback.current
    val translationScope = rememberCoroutineScope()
    val translationRequester = remember { BringIntoViewRequester() }
    // Keyed on question.id, so a word selected on one question is cleared when the next question
    // is shown.
    val selectedWordID = remember(question.id) { mutableStateOf<Int?>(null) }
    // Read once per goal; switching goal re-reads the saved word ids.
    val savedWordIDs = remember(track) { mutableStateOf(proSavedWordIDs(context, track)) }
    // The stem is re-tokenised only when the question or the glossary changes.
    val sentenceWords = remember(question.id, glossaryMeanings) { ProPracticeWords.tokens(question.italian, glossaryMeanings) }
    ProPracticeQuestionSurface {
        // Arguments are positional and must follow the callee's parameter order; the negated
        // preview flag goes in the slot after the translation requester.
        ProQuestionSurfaceContent(
            isDailyPractice, practiceProgress, track, question, noChineseMode, translationMode, translationRequester,
            !isPreview, onToggleFavorite, isFavorite, sentenceWords, haptics, selectedWordID, userAnswer, savedWordIDs,
            context, track.label, tts, ttsReady, onTranslationModeChange, translationScope,
        )
        // Reporting is hidden in preview.
        if (!isPreview) {
            ProQuestionReportButton(ProFeedbackSubject(question, track), onReportSheetChange)
        }
        // Both conditions are needed: an answer alone does not show feedback when the caller turns
        // it off.
        if (userAnswer != null && showAnswerFeedback) {
            // Reports the column's top, in pixels relative to its parent, after each layout, so
            // the caller can scroll to where the feedback starts.
            Column(
                Modifier.onGloballyPositioned { onFeedbackOffsetChange(it.positionInParent().y.toInt()) },
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                ProAnswerFeedback(
                    question = question,
                    answer = userAnswer,
                    hint = ProPracticeWords.keywords(question.italian, glossaryMeanings, 1).firstOrNull()?.let { "${it.word} = ${it.meaning}" },
                    glossary = glossaryMeanings,
                    selectedReason = errorReason,
                    onReason = onErrorReasonChange,
                    track = track,
                    contrastPool = LocalProPracticeQuestions.current.ifEmpty { listOfNotNull(question, relatedQuestion) },
                    onConfidence = onTeacherSheetChange,
                )
                supportImage?.let { LearningSupportImageCard(it) }
                // The lesson title shows whenever a lesson is linked, but the open button appears
                // only when a host has provided the local, whose default is null.
                linkedLesson?.let { lesson ->
                    ProChineseText("对应知识点：${lesson.titleZh}", color = primaryBlue, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    LocalProOpenLesson.current?.let { open -> TextButton(onClick = { open(lesson.id) }) { KnowledgePointLabel() } }
                }
                // Shown in every feedback column, whatever the answer.
                VehicleLinkButton(question, track)
            }
        }
    }
}

/** The top of the answer feedback: the verdict, both answers, the keyword hint and the rule in short. */
@Composable
internal fun ProAnswerFeedbackSummary(
    correct: Boolean,
    question: ProQuestion,
    accent: Color,
    showExplanation: Boolean,
    track: ProTrack,
    hint: String?,
    traps: List<ProExplanationTrap>,
    answer: Boolean,
    singleRule: String,
) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ProMascotAnswerImage(track, correct, Modifier.size(56.dp))
            ProVerdictBadge(correct)
        }
        // For example, answering false to a true question reads "你的答案 FALSO · 正确答案 VERO（对）".
        ProChineseText(
            "你的答案 ${if (answer) "VERO" else "FALSO"} · 正确答案 ${if (question.answer) "VERO（对）" else "FALSO（错）"}",
            color = profileText, fontSize = 14.sp, fontWeight = FontWeight.Bold,
        )
        // The rule, keyword hint and trap all depend on this flag; the verdict and the two answers
        // always show.
        if (showExplanation) {
            ProChineseText(singleRule, color = accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            hint?.let { ProChineseText("关键词：$it", color = textBlue, fontSize = 13.sp) }
            // Only the first trap is shown, and only after a wrong answer.
            if (!correct) traps.firstOrNull()?.let { ProChineseText("注意：${it.cue}", color = errorRed, fontSize = 13.sp) }
        }
    }
}

/** The correct answer as a round V or F. */
@Composable
internal fun ProAnswerBadge(question: ProQuestion) {
    // The letter is drawn in white, so it relies on a coloured background around it to be
    // readable.
    ProChineseText(if (question.answer) "V" else "F", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Black)
}

/** The explanation: short answer, rule, traps, correction, mnemonic and comparisons, whichever are present. */
@Composable
internal fun ProExplanationContent(explanation: ProExplanation) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The short answer is always shown, even when empty.
        ProChineseText(explanation.shortAnswer, color = profileText, fontWeight = FontWeight.Bold)
        // The rule is skipped when blank; the correction and mnemonic below are skipped when null
        // or blank.
        if (explanation.rule.isNotBlank()) ProChineseText(explanation.rule, color = profileText, fontSize = 14.sp)
        // Traps and comparisons give one line per entry, and nothing at all for an empty list.
        explanation.traps.forEach { ProChineseText("陷阱 · ${it.cue}：${it.explanation}", color = errorRed, fontSize = 13.sp) }
        explanation.correction?.takeIf { it.isNotBlank() }?.let { ProChineseText("更正：$it", color = profileSecondary, fontSize = 13.sp) }
        explanation.mnemonic?.takeIf { it.isNotBlank() }?.let { ProChineseText("记忆：$it", color = textBlue, fontSize = 13.sp) }
        explanation.comparisons.forEach { ProChineseText("${it.conceptA} ↔ ${it.conceptB}：${it.difference}", color = profileSecondary, fontSize = 13.sp) }
    }
}

/** Why a wrong answer went wrong; CAP's A/B/C reason is left out of true/false questions unless asked for. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ProFeedbackReasonSelectorContent(selected: String?, compact: Boolean, onSelect: (String) -> Unit, accent: Color) {
    // Compact mode drops the outer padding, for use inside a container that already pads.
    Column(Modifier.padding(if (compact) 0.dp else 14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        ProChineseText("这题为什么错？", color = profileText, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The filter drops the A/B/C reason from the choices shown here. Selection is matched
            // through reasonTitle(selected), so a stored reason is compared in its title form, and
            // a selected chip's label takes the accent while others inherit their colour.
            ProMistakeIntelligence.reasonTitles.filter { it != "A/B/C 点错" }.forEach { reason ->
                FilterChip(selected = ProMistakeIntelligence.reasonTitle(selected) == reason, onClick = { onSelect(reason) }, label = { ProChineseText(reason, color = if (ProMistakeIntelligence.reasonTitle(selected) == reason) accent else Color.Unspecified) })
            }
        }
    }
}

/** One of the two answer buttons; the staged choice is drawn filled. */
@Composable
internal fun PracticeChoice(value: Boolean, selected: Boolean?, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // A null selection matches neither button, so both are drawn outlined.
    val chosen = selected == value
    // VERO is always green and FALSO always red; the colour marks the choice, not whether it is
    // correct.
    val accent = if (value) successGreen else errorRed
    Surface(
        onClick = onClick,
        modifier = modifier.heightIn(min = 56.dp),
        shape = RoundedCornerShape(18.dp),
        color = if (chosen) accent else cardBackground,
        border = BorderStroke(1.5.dp, accent),
    ) {
        Column(Modifier.padding(10.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            // Text turns white on the filled background and uses the accent on the outlined one.
            ProChineseText(if (value) "VERO" else "FALSO", color = if (chosen) Color.White else accent, fontSize = 18.sp, fontWeight = FontWeight.Black)
            ProChineseText(if (value) "对" else "错", color = if (chosen) Color.White else accent, fontSize = 12.sp)
        }
    }
}

/** After a right answer: the answer once more with its keywords, each of which can be heard. */
@Composable
internal fun ProCorrectAnswerMiniCard(question: ProQuestion, keywords: List<ProPracticeWordMeaning>, speechReady: Boolean, onSpeak: (String) -> Unit) {
    Surface(shape = RoundedCornerShape(16.dp), color = successGreen.copy(alpha = 0.08f)) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            ProChineseText("答对了 · ${if (question.answer) "VERO" else "FALSO"}", color = successGreen, fontWeight = FontWeight.Bold)
            // Each keyword row calls onSpeak on tap whether or not speech is ready; readiness only
            // changes the icon.
            keywords.forEach { keyword ->
                Row(Modifier.clickable { onSpeak(keyword.word) }, verticalAlignment = Alignment.CenterVertically) {
                    ProCorrectAnswerMiniCardSpeakerIcon(keyword, speechReady)
                    ProChineseText("${keyword.word} = ${keyword.meaning}", Modifier.padding(start = 6.dp), color = profileText, fontSize = 13.sp)
                }
            }
        }
    }
}

/** How sure the right answer was; the choice is kept as the question's reason. */
@Composable
internal fun ProAnswerConfidenceControls(errorReason: String, onErrorReason: (String) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // These fixed labels go out through the same reason callback as mistake reasons and are
        // highlighted by exact string equality.
        listOf("确定会了", "不确定", "蒙的").forEach { reason ->
            FilterChip(selected = errorReason == reason, onClick = { onErrorReason(reason) }, label = { ProChineseText(reason) })
        }
    }
}

/** The round's questions by number; a tap jumps to one. */
@Composable
internal fun ProPracticeIndexDialog(questions: List<ProQuestion>, position: Int, onDismiss: () -> Unit, onOpen: (Int) -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { ProChineseText("题目列表") },
        text = {
            LazyColumn(Modifier.heightIn(max = 360.dp)) {
                // Rows show index + 1, so index 0 reads "1.". Highlighting compares the zero-based
                // index with position, a tap passes the zero-based index, and each row is cut to
                // one line.
                itemsIndexed(questions) { index, question ->
                    ProChineseText(
                        "${index + 1}. ${question.officialNumber} ${question.italian}",
                        Modifier.fillMaxWidth().clickable { onOpen(index) }.padding(vertical = 8.dp),
                        color = if (index == position) primaryBlue else profileText, maxLines = 1, fontSize = 14.sp,
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { ProChineseText("关闭") } },
    )
}

@Composable
internal fun DailyReasonBadge(reason: ProDailyReason) {
    ProChineseText(reason.badge, Modifier.padding(horizontal = 10.dp, vertical = 5.dp), color = textBlue, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

@Composable
internal fun FavoriteIcon(isFavorite: Boolean) {
    // The description tells a screen reader what a tap does: remove from favourites when starred,
    // add otherwise.
    ProChineseIcon(if (isFavorite) Icons.Rounded.Star else Icons.Rounded.StarBorder, if (isFavorite) "取消收藏" else "收藏", tint = if (isFavorite) Color(0xFFF5A524) else profileSecondary)
}

@Composable
internal fun SpeakerIcon(ttsReady: Boolean) {
    // The icon is always drawn; only its tint shows whether speech is ready.
    ProChineseIcon(Icons.AutoMirrored.Rounded.VolumeUp, "朗读意大利语", tint = if (ttsReady) textBlue else profileMuted)
}

/** The three ways to read the question; choosing Chinese brings its panel into view. */
@Composable
internal fun TranslationModeContent(
    translationMode: TranslationMode,
    updateMode: (TranslationMode) -> Unit,
    translationScope: CoroutineScope,
    translationRequester: BringIntoViewRequester,
) {
    Row(Modifier.padding(4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // One equal-width segment per enum entry, in declaration order.
        TranslationMode.entries.forEach { mode ->
            val selected = mode == translationMode
            Surface(
                onClick = {
                    updateMode(mode)
                    if (mode == TranslationMode.CHINESE) translationScope.launch { translationRequester.bringIntoView() }
                },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(16.dp),
                color = if (selected) cardBackground else Color.Transparent,
            ) {
                ProChineseText(mode.label, Modifier.padding(vertical = 8.dp), color = if (selected) primaryBlue else profileSecondary, fontSize = 14.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            }
        }
    }
}

@Composable
internal fun ChineseTranslationContent(question: ProQuestion) {
    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        ProChineseText("中文翻译", color = textBlue, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        // A null or blank translation falls back to a fixed message, so the panel is never empty.
        ProChineseText(question.chinese?.takeIf { it.isNotBlank() } ?: "本题暂无中文翻译。", color = profileText, fontSize = 16.sp)
    }
}
