/*
 * Runs a one-question tryout over the screen. A button sets a showing flag, and only while that
 * flag is set does the entry create its per-goal state, load one question off the main thread and
 * start an Italian text-to-speech engine. Those states go to ProUsageGuideDialogContent, and the
 * small composables below take the same states, such as the chosen answer, the knowledge toggle
 * and the reload counter. Closing by dismissal or by the finish button goes through
 * proUsageGuideEntryClose, which clears the flag before it calls the caller's onClose.
 */
package com.zalvetro.pro

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The one-question usage guide: a button with the caller's title that opens, over the screen, one
 * official question of the goal to read, hear, answer and see explained. Nothing is recorded.
 */
@Composable
fun ProUsageGuideEntry(track: ProTrack, title: String = "开始一题体验", onClose: () -> Unit = {}) {
    val context = LocalContext.current
    val showing = remember { mutableStateOf(false) }
    OutlinedButton(onClick = { showing.value = true }, modifier = Modifier.fillMaxWidth().heightIn(min = 50.dp)) {
        ProChineseText(title, fontWeight = FontWeight.Black)
    }
    // Everything remembered below this return leaves the composition when showing turns false.
    // Each opening therefore reloads the question and builds a new speech engine, and each close
    // disposes the engine's effect.
    if (!showing.value) return
    // Keyed on track, so switching goals starts from an empty answer, an unloaded question and a
    // cleared reload count.
    val question = remember(track) { mutableStateOf<ProQuestion?>(null) }
    val capQuestion = remember(track) { mutableStateOf<ProCapQuestion?>(null) }
    val capAnswer = remember(track) { mutableStateOf<String?>(null) }
    val capChoice = remember(track) { mutableStateOf<String?>(null) }
    val capLesson = remember(track) { mutableStateOf<ProLesson?>(null) }
    val knowledge = remember(track) { mutableStateOf(false) }
    val answer = remember(track) { mutableStateOf<Boolean?>(null) }
    val chinese = remember(track) { mutableStateOf(false) }
    val loading = remember(track) { mutableStateOf(true) }
    val reload = remember(track) { mutableIntStateOf(0) }
    val speech = remember { mutableStateOf<TextToSpeech?>(null) }
    val speechReady = remember { mutableStateOf(false) }
    // Restarts whenever track or reload changes; the retry button in ProUsageGuideLoading raises
    // reload to run the load again.
    LaunchedEffect(track, reload.intValue) {
        loading.value = true
        withContext(Dispatchers.IO) {
            // Only the state for the current goal is filled: capQuestion for CAP_KB, question for
            // every other track.
            if (track == ProTrack.CAP_KB) {
                // A missing asset or a decode failure is turned into null, and so is an empty
                // question list through firstOrNull.
                capQuestion.value = runCatching {
                    ProCapCatalog.decode(context.assets.open("cap-kb.v1.json").bufferedReader().use { it.readText() }).questions.firstOrNull()
                }.getOrNull()
            } else {
                question.value = firstProQuestionFor(context, track)
            }
        }
        // Cleared even when nothing was found; with loading false, ProUsageGuideLoading shows the
        // retry instead of the spinner.
        loading.value = false
    }
    DisposableEffect(context) {
        // speechReady is true only when the engine starts and setLanguage for Italian returns a
        // non-negative code. For example, a result of -1, meaning the language data is missing,
        // leaves it false. The language is set through speech.value, which is assigned just below.
        val engine = TextToSpeech(context) { status ->
            speechReady.value = status == TextToSpeech.SUCCESS && speech.value?.setLanguage(Locale.ITALIAN)?.let { it >= 0 } == true
        }
        speech.value = engine
        // The effect's dispose result comes from ProUsageGuideEngineDisposable, keyed on the
        // context.
        ProUsageGuideEngineDisposable(engine)
    }
    // Turning off the platform default width lets the dialog content choose its own width.
    Dialog(
        onDismissRequest = { proUsageGuideEntryClose(onClose, showing) },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The arguments are positional, so their order must match ProUsageGuideDialogContent's
        // parameters. The call returns composable content, which the trailing () runs in place.
        ProUsageGuideDialogContent(
            onClose, track, question, capQuestion, capAnswer, context, capChoice, capLesson, knowledge,
            answer, chinese, loading, reload, showing, speech, speechReady,
        )()
    }
}

/** Closes the guide, then tells the caller. */
internal fun proUsageGuideEntryClose(onClose: () -> Unit, showing: MutableState<Boolean>) {
    // Clearing the flag first removes the dialog and all of the guide's state on the next
    // recomposition; onClose then runs.
    showing.value = false
    onClose()
}

/**
 * Shared close-button content, so the label can be passed straight into a button's row slot.
 */
internal val closeButtonLabel: @Composable RowScope.() -> Unit = { ProChineseText("关闭") }

/** One option button of a choice row: its key, marked when chosen. */
@Composable
internal fun ProPracticeChoiceControl(
    key: String,
    label: String,
    detail: String,
    tint: Color,
    selected: Boolean,
    modifier: Modifier,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // A selected option takes the tint as both fill and border, with white text. The enabled flag
    // is passed through, so a disabled option ignores clicks.
    Surface(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.heightIn(min = 52.dp),
        shape = RoundedCornerShape(16.dp),
        color = if (selected) tint else cardBackground,
        border = BorderStroke(1.dp, if (selected) tint else cardBorder),
    ) {
        Column(Modifier.padding(12.dp), horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally) {
            ProChineseText(label, color = if (selected) Color.White else profileText, fontSize = 18.sp, fontWeight = FontWeight.Black)
            // An empty detail leaves only the key label.
            if (detail.isNotEmpty()) ProChineseText(detail, color = if (selected) Color.White else profileSecondary, fontSize = 12.sp)
        }
    }
}

/** The label of the Chinese toggle: show or hide the translation. */
@Composable
internal fun ProUsageGuideSpeechLabel(chinese: MutableState<Boolean>) {
    ProChineseText(if (chinese.value) "隐藏中文" else "看中文")
}

@Composable
internal fun ProUsageGuideIntro() {
    ProChineseText("用一道官方题认识操作：读题、听题、看中文、作答、看解析。", color = profileSecondary, fontSize = 14.sp, lineHeight = 20.sp)
}

@Composable
internal fun ProUsageGuideTrackHeader(track: ProTrack) {
    ProChineseText("${track.label} · 官方题体验", color = primaryBlue, fontSize = 13.sp, fontWeight = FontWeight.Black)
}

/**
 * The text switches once capAnswer becomes non-null, that is, after an answer is submitted.
 */
@Composable
internal fun ProUsageGuideCapIntro(capAnswer: MutableState<String?>) {
    ProChineseText(
        if (capAnswer.value == null) "读完题干和三个选项，选一个答案，再提交。" else "看看正确答案，再理解原因。",
        fontSize = 15.sp, fontWeight = FontWeight.Bold,
    )
}

@Composable
internal fun ProUsageGuideCapPrompt(capQuestion: ProCapQuestion) {
    ProUsageGuidePrompt(capQuestion.italian)
}

/**
 * Compares the chosen key with correctOptionKey. For example, choosing B when the key is A gives
 * the consolation line and then "你选择了 B · 正确答案 A".
 */
@Composable
internal fun ProUsageGuideCapResult(capQuestion: ProCapQuestion, capAnswer: MutableState<String?>) {
    ProChineseText(
        if (capAnswer.value == capQuestion.correctOptionKey) "✓ 答对了，理解原因更重要" else "没关系，我们一起看原因",
        fontWeight = FontWeight.Bold,
    )
    ProChineseText("你选择了 ${capAnswer.value} · 正确答案 ${capQuestion.correctOptionKey}")
}

/**
 * Falls back to the lesson intro when the summary is blank.
 */
@Composable
internal fun ProUsageGuideLessonCard(knowledge: MutableState<Boolean>, lesson: ProLesson) {
    ProUsageGuideKnowledge(knowledge, lesson.titleZh, lesson.summaryZh.ifBlank { lesson.introZh })
}

/**
 * Same wording as ProUsageGuideQuestionWrongNote.
 */
@Composable
internal fun ProUsageGuideCapWrongNote() {
    ProUsageGuideNote("正式练习时，答错的题会进入错题本，之后按时复习。")
}

@Composable
internal fun ProUsageGuideCapNotRecordedNote() {
    ProUsageGuideNote("这次体验不计入学习记录。")
}

/**
 * Finishes the tryout the same way as dismissing the dialog.
 */
@Composable
internal fun ProUsageGuideCapNext(onClose: () -> Unit, showing: MutableState<Boolean>) {
    ProUsageGuideDone(onClose, showing)
}

@Composable
internal fun ProUsageGuideCapSpacer() {
    Spacer(Modifier.height(8.dp))
}

/**
 * A null answer means not yet answered, so the prompt to choose VERO or FALSO stays until a
 * Boolean is stored.
 */
@Composable
internal fun ProUsageGuideQuestionIntro(answer: MutableState<Boolean?>) {
    ProChineseText(
        if (answer.value == null) "先读意大利语题干，判断 VERO（正确）还是 FALSO（错误）。" else "看看正确答案，再理解原因。",
        fontSize = 15.sp, fontWeight = FontWeight.Bold,
    )
}

@Composable
internal fun ProUsageGuideQuestionPrompt(question: ProQuestion) {
    ProUsageGuidePrompt(question.italian)
}

@Composable
internal fun ProUsageGuideExplanationTitle(explanation: ProExplanation) {
    ProChineseText(explanation.shortAnswer, color = profileText, fontSize = 16.sp, fontWeight = FontWeight.Black)
}

/**
 * The details join correction and mnemonic with a newline and skip nulls. If both are null, the
 * text is empty and the card shows only the rule, with no expand hint.
 */
@Composable
internal fun ProUsageGuideExplanationBody(knowledge: MutableState<Boolean>, explanation: ProExplanation) {
    ProUsageGuideKnowledge(knowledge, explanation.rule, listOfNotNull(explanation.correction, explanation.mnemonic).joinToString("\n"))
}

@Composable
internal fun ProUsageGuideQuestionWrongNote() {
    ProUsageGuideNote("正式练习时，答错的题会进入错题本，之后按时复习。")
}

@Composable
internal fun ProUsageGuideQuestionNotRecordedNote() {
    ProUsageGuideNote("这次体验不计入学习记录。")
}

@Composable
internal fun ProUsageGuideQuestionNext(onClose: () -> Unit, showing: MutableState<Boolean>) {
    ProUsageGuideDone(onClose, showing)
}

/** While the question loads, a spinner; when none was found, a retry. */
@Composable
internal fun ProUsageGuideLoading(track: ProTrack, reload: MutableIntState, loading: MutableState<Boolean>) {
    // The else branch is the not-found state reached after loading ends.
    if (loading.value) {
        CircularProgressIndicator(color = primaryBlue)
    } else {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            ProChineseText("暂时没有找到 ${track.label} 的体验题。", color = profileSecondary)
            // Raising reload restarts the loading effect in ProUsageGuideEntry.
            TextButton(onClick = { reload.intValue++ }) { ProChineseText("重试") }
        }
    }
}

@Composable
internal fun ProUsageGuideEndSpacer() {
    Spacer(Modifier.height(24.dp))
}

@Composable
private fun ProUsageGuidePrompt(italian: String) {
    ProChineseText(
        italian,
        Modifier.fillMaxWidth().background(cardBackground, RoundedCornerShape(18.dp)).padding(16.dp),
        color = profileText, fontSize = 20.sp, fontWeight = FontWeight.Black, lineHeight = 28.sp,
    )
}

@Composable
private fun ProUsageGuideNote(text: String) {
    ProChineseText(text, color = profileSecondary, fontSize = 13.sp, lineHeight = 19.sp)
}

/** A point of knowledge: its title, and its details once opened. */
@Composable
private fun ProUsageGuideKnowledge(knowledge: MutableState<Boolean>, title: String, details: String) {
    // Every click flips the caller's state, so all cards given the same state open and close
    // together.
    Surface(onClick = { knowledge.value = !knowledge.value }, shape = RoundedCornerShape(18.dp), color = softBlue) {
        Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            ProChineseText(title, color = deepBlue, fontSize = 15.sp, fontWeight = FontWeight.Bold, lineHeight = 22.sp)
            // With blank details neither the text nor the hint appears, though a click still flips
            // the state.
            if (knowledge.value && details.isNotBlank()) ProChineseText(details, color = profileText, fontSize = 14.sp, lineHeight = 21.sp)
            else if (details.isNotBlank()) ProChineseText("展开知识点", color = primaryBlue, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Goes through proUsageGuideEntryClose, the same path as dismissing the dialog.
 */
@Composable
private fun ProUsageGuideDone(onClose: () -> Unit, showing: MutableState<Boolean>) {
    Button(onClick = { proUsageGuideEntryClose(onClose, showing) }, modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp)) {
        ProChineseText("完成体验", fontWeight = FontWeight.Black)
    }
}
