/*
 * Builds the sentence-breakdown screen. It loads a ProSentenceRepository off the main thread, then
 * shows loading, a failure with retry, the intro, the home page or a running session. The session
 * lives in separate states held by ProSentenceScreen: apply copies a saved session into them or
 * clears them, snapshot folds them back into a ProSentenceSession for saving, and resetForNext
 * clears the part that belongs to one sentence. A sentence moves through the Learning, Parsing,
 * Independent and Feedback phases, and Complete ends the set. Each phase's item content receives
 * the states it changes, and a null list of active ids means no session is open.
 */
package com.zalvetro.pro

import android.speech.tts.TextToSpeech
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.security.MessageDigest
import java.util.UUID
import kotlin.reflect.KMutableProperty0
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The sentence screens' blue (the home tile's) and the grey of their notes.
val SentenceBlue = Color(0xFF168DE2)
val NoteSlate = Color(0xFF5B6B82)

/**
 * The id keys both the revealed set and the assignments map; role joins the role buttons while
 * parsing, and role's titleZh together with zh is what revealing a chunk shows.
 */
data class ProSentenceChunk(
    val id: String,
    val text: String,
    val role: ProSentenceRole,
    val zh: String,
)

/** Smart takes the weakest items of every category; Category the items of the chosen one. */
enum class ProSentenceStudyMode { Smart, Category }

/**
 * Picks between the two looks of ProChineseButton.
 */
enum class ProChineseButtonType { PrimaryLarge, Secondary }

/** SHA-256 of the text, as lowercase hex. */
internal fun String.sentenceHash(): String =
    MessageDigest.getInstance("SHA-256").digest(toByteArray()).joinToString("") { "%02x".format(it) }

@Composable
fun ProChineseButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    type: ProChineseButtonType = ProChineseButtonType.PrimaryLarge,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    // PrimaryLarge is filled SentenceBlue with white content and at least 52dp tall; Secondary is
    // outlined on white and at least 48dp. Both have 14dp corners and extend the caller's
    // modifier, so a width passed in still applies.
    when (type) {
        ProChineseButtonType.PrimaryLarge -> Button(
            onClick = onClick,
            modifier = modifier.heightIn(min = 52.dp),
            enabled = enabled,
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = SentenceBlue, contentColor = Color.White),
            content = content,
        )
        ProChineseButtonType.Secondary -> OutlinedButton(
            onClick = onClick,
            modifier = modifier.heightIn(min = 48.dp),
            enabled = enabled,
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.outlinedButtonColors(containerColor = Color.White),
            content = content,
        )
    }
}

@Composable
internal fun SentenceSectionTitle(eyebrow: String, title: String, description: String) {
    // Three stacked lines: a small blue eyebrow, a bold 18sp title and a grey description.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        ProChineseText(eyebrow, color = SentenceBlue, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        ProChineseText(title, color = profileText, fontSize = 18.sp, fontWeight = FontWeight.Black)
        ProChineseText(description, color = NoteSlate, fontSize = 13.sp)
    }
}

/** Starts the category's items, when it has any. */
internal fun SentenceHomeStartAction(
    onStart: (ProSentenceStudyMode, ProSentenceCategory) -> Unit,
    repository: ProSentenceRepository,
    category: ProSentenceCategory,
): () -> Unit = { if (repository.itemCount(category.id) > 0) onStart(ProSentenceStudyMode.Category, category) }

/**
 * Returns the card body as a composable lambda; progress is read each time it composes, so it
 * shows e.g. "12 句 · 已练 5 次 · 掌握 2/3" for 12 items, 5 attempts and mastery level 2.
 */
internal fun SentenceHomeCardContent(
    category: ProSentenceCategory,
    repository: ProSentenceRepository,
): @Composable () -> Unit = {
    val progress = repository.progress(category.id)
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        ProChineseText(category.titleZh, color = profileText, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        ProChineseText(
            "${repository.itemCount(category.id)} 句 · 已练 ${progress.attempts} 次 · 掌握 ${progress.masteryLevel}/3",
            color = NoteSlate,
            fontSize = 13.sp,
        )
    }
}

@Composable
internal fun SentenceQuestion(italian: String) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        ProChineseText("原题", color = NoteSlate, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        ProChineseText(italian, color = profileText, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Runs content in the composer a hand-built item hands on (the form the Compose compiler gives). */
@Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
private fun composeIn(composer: Composer, changed: Int, content: @Composable () -> Unit) =
    (content as (Composer, Int) -> Unit).invoke(composer, changed)

/**
 * Forwards its arguments unchanged to SentenceLearningContent, running it with the composer and
 * flags it is given.
 */
internal fun SentenceLearning(
    item: ProSentenceItem,
    revealed: Set<String>,
    onRevealedChange: (ProSentenceChunk) -> Unit,
    onSpeak: (String) -> Unit,
    onContinue: () -> Unit,
    composer: Composer,
    changed: Int,
) = composeIn(composer, changed) { SentenceLearningContent(item, revealed, onRevealedChange, onSpeak, onContinue) }

@Composable
private fun SentenceLearningContent(
    item: ProSentenceItem,
    revealed: Set<String>,
    onRevealedChange: (ProSentenceChunk) -> Unit,
    onSpeak: (String) -> Unit,
    onContinue: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        ProChineseText("先看懂每一块：点一块看中文和它的作用", color = NoteSlate, fontSize = 13.sp)
        // A tap only reports the chunk; whether that adds or toggles it in revealed is the
        // caller's choice.
        item.chunks.forEach { chunk ->
            Surface(
                onClick = { onRevealedChange(chunk) },
                shape = RoundedCornerShape(14.dp),
                color = cardBackground,
                border = BorderStroke(1.dp, if (chunk.id in revealed) SentenceBlue else cardBorder),
            ) {
                Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        ProChineseText(chunk.text, color = profileText, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                        if (chunk.id in revealed) ProChineseText("${chunk.role.titleZh}：${chunk.zh}", color = SentenceBlue, fontSize = 14.sp)
                    }
                    // Speaking works whether or not the chunk is revealed.
                    IconButton(onClick = { onSpeak(chunk.text) }) {
                        ProChineseIcon(Icons.AutoMirrored.Rounded.VolumeUp, contentDescription = "朗读 ${chunk.text}", tint = SentenceBlue)
                    }
                }
            }
        }
        // Continuing is not gated on revealing any chunk.
        ProChineseButton(onClick = onContinue, modifier = Modifier.fillMaxWidth()) { ProChineseText("我看懂了，开始拆分") }
    }
}

/**
 * Forwards its arguments unchanged to SentenceParsingContent, in the same way as SentenceLearning.
 */
internal fun SentenceParsing(
    item: ProSentenceItem,
    selectedChunkId: String?,
    assignments: Map<String, ProSentenceRole>,
    parseSubmitted: Boolean,
    parseCorrect: Boolean,
    onChunkClick: (String) -> Unit,
    onAssign: (ProSentenceRole) -> Unit,
    onCheck: () -> Unit,
    composer: Composer,
    changed: Int,
) = composeIn(composer, changed) {
    SentenceParsingContent(item, selectedChunkId, assignments, parseSubmitted, parseCorrect, onChunkClick, onAssign, onCheck)
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SentenceParsingContent(
    item: ProSentenceItem,
    selectedChunkId: String?,
    assignments: Map<String, ProSentenceRole>,
    parseSubmitted: Boolean,
    parseCorrect: Boolean,
    onChunkClick: (String) -> Unit,
    onAssign: (ProSentenceRole) -> Unit,
    onCheck: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        ProChineseText("选一块，再选它在句子里的作用", color = NoteSlate, fontSize = 13.sp)
        item.chunks.forEach { chunk ->
            val role = assignments[chunk.id]
            // Only the label changes: after a failed check each assigned role is titled 正确作用, in
            // line with the message below, while the role shown still comes from assignments.
            val wrong = parseSubmitted && !parseCorrect
            // Chunks can't be picked once the parse is submitted; the selected one gets a softBlue
            // fill and a blue border.
            Surface(
                onClick = { onChunkClick(chunk.id) },
                enabled = !parseSubmitted,
                shape = RoundedCornerShape(14.dp),
                color = if (chunk.id == selectedChunkId) softBlue else cardBackground,
                border = BorderStroke(1.dp, if (chunk.id == selectedChunkId) SentenceBlue else cardBorder),
            ) {
                Column(Modifier.fillMaxWidth().padding(12.dp)) {
                    ProChineseText(chunk.text, color = profileText, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                    ProChineseText(
                        role?.let { "${if (wrong) "正确作用" else "作用"}：${it.titleZh}" } ?: "作用：未选",
                        color = if (role == null) profileMuted else SentenceBlue,
                        fontSize = 13.sp,
                    )
                }
            }
        }
        if (!parseSubmitted) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The chunks' own roles come first in chunk order, then every other role; distinct
                // drops repeats, so chunk roles B, A with entries A, B, C give B, A, C.
                item.chunks.map { it.role }.plus(ProSentenceRole.entries).distinct().forEach { role ->
                    OutlinedButton(onClick = { onAssign(role) }, enabled = selectedChunkId != null, content = SentenceParsingLabel(role))
                }
            }
        } else {
            ProChineseText(
                if (parseCorrect) "拆对了，每一块的作用都正确。" else "有几块的作用不对，上面已换成正确的作用。",
                color = if (parseCorrect) successGreen else errorRed,
                fontWeight = FontWeight.Bold,
            )
        }
        // Enabled once the number of assigned keys equals the number of chunks; after submitting,
        // the same button and onCheck move on to the skeleton step.
        ProChineseButton(onClick = onCheck, enabled = assignments.size == item.chunks.size, modifier = Modifier.fillMaxWidth()) {
            ProChineseText(if (parseSubmitted) "继续：找主干并作答" else "检查拆分")
        }
    }
}

@Composable
internal fun SentenceIndependent(
    item: ProSentenceItem,
    tokenId: String,
    selectedSkeletonId: String?,
    selectedAnswer: String?,
    onSelectSkeleton: (String) -> Unit,
    onSelectAnswer: (String) -> Unit,
    enabled: Boolean,
    onSubmit: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        ProChineseText("这句话的主干是：", color = profileText, fontWeight = FontWeight.Bold)
        // The skeleton options come from item.options, which is given the session token.
        item.options(tokenId).forEach { option ->
            SentenceChoice(option.text, option.id == selectedSkeletonId, enabled) { onSelectSkeleton(option.id) }
        }
        ProChineseText("再判断原题：", color = profileText, fontWeight = FontWeight.Bold)
        item.answerChoices.forEach { answer ->
            SentenceChoice(if (item.isCAP) "${answer.key}. ${answer.italian}" else answer.italian, answer.key == selectedAnswer, enabled) {
                onSelectAnswer(answer.key)
            }
        }
        // Submitting needs the caller's enabled flag plus both a skeleton and an answer.
        ProChineseButton(
            onClick = onSubmit,
            enabled = enabled && selectedSkeletonId != null && selectedAnswer != null,
            modifier = Modifier.fillMaxWidth(),
        ) { ProChineseText("提交") }
    }
}

@Composable
private fun SentenceChoice(text: String, selected: Boolean, enabled: Boolean, onClick: () -> Unit) {
    // A selected choice is filled blue with white text.
    Surface(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        color = if (selected) SentenceBlue else cardBackground,
        contentColor = if (selected) Color.White else profileText,
        border = BorderStroke(1.dp, if (selected) SentenceBlue else cardBorder),
        modifier = Modifier.fillMaxWidth(),
    ) {
        ProChineseText(text, Modifier.padding(horizontal = 14.dp, vertical = 12.dp), fontSize = 15.sp)
    }
}

@Composable
internal fun SentenceFeedback(
    item: ProSentenceItem,
    question: ProSentenceSource,
    outcome: ProSentenceOutcome?,
    onNext: () -> Unit,
) {
    // Nothing is drawn until an outcome exists.
    outcome ?: return
    // correctAnswerKey must match one of answerChoices, since first throws NoSuchElementException
    // otherwise.
    val answer = item.answerChoices.first { it.key == item.correctAnswerKey }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Both parts right gives 完全正确, comprehension alone gives the second line, and any case
        // without comprehension gives 这句还需要巩固; the colour is green whenever comprehension is
        // right.
        ProChineseText(
            if (outcome.comprehensionCorrect && outcome.ruleCorrect) "完全正确" else if (outcome.comprehensionCorrect) "句子看懂了，答案再想想" else "这句还需要巩固",
            color = if (outcome.comprehensionCorrect) successGreen else errorRed,
            fontSize = 20.sp,
            fontWeight = FontWeight.Black,
        )
        ProChineseText("主干：${item.skeletonZh}", color = profileText)
        ProChineseText("正确答案：${answer.italian}", color = profileText, fontWeight = FontWeight.Bold)
        ProChineseText("要点：${item.teachingPointZh}", color = NoteSlate)
        // The source's explanation is shown only when it isn't blank.
        if (question.simpleExplanation.isNotBlank()) ProChineseText(question.simpleExplanation, color = NoteSlate)
        ProChineseButton(onClick = onNext, modifier = Modifier.fillMaxWidth()) { ProChineseText("下一句") }
    }
}

/** The screen's state as a session, for saving and recording. */
internal fun snapshot(
    token: String,
    activeIds: List<String>?,
    repository: ProSentenceRepository,
    index: Int,
    phase: ProSentencePhase,
    revealed: Set<String>,
    selectedChunk: String?,
    assignments: Map<String, ProSentenceRole>,
    parseSubmitted: Boolean,
    parseCorrect: Boolean,
    selectedSkeleton: String?,
    selectedAnswer: String?,
    outcomes: List<ProSentenceOutcome>,
    hintCount: Int,
    latestOutcome: ProSentenceOutcome?,
): ProSentenceSession = repository.makeSession(activeIds.orEmpty(), index).copy(
    token = token,
    phase = phase,
    revealed = revealed,
    selectedChunk = selectedChunk,
    assignments = assignments,
    parseSubmitted = parseSubmitted,
    parseCorrect = parseCorrect,
    selectedSkeleton = selectedSkeleton,
    selectedAnswer = selectedAnswer,
    outcomes = outcomes,
    hintCount = hintCount,
    latestOutcome = latestOutcome,
)

/** Clears the per-sentence state for the next sentence, which starts at Learning. */
internal fun resetForNext(
    phase: KMutableProperty0<ProSentencePhase>,
    revealed: KMutableProperty0<Set<String>>,
    selectedChunk: KMutableProperty0<String?>,
    assignments: KMutableProperty0<Map<String, ProSentenceRole>>,
    parseSubmitted: KMutableProperty0<Boolean>,
    parseCorrect: KMutableProperty0<Boolean>,
    selectedSkeleton: KMutableProperty0<String?>,
    selectedAnswer: KMutableProperty0<String?>,
    hintCount: KMutableProperty0<Int>,
    latestOutcome: KMutableProperty0<ProSentenceOutcome?>,
    submitting: KMutableProperty0<Boolean>,
) {
    // Each reference writes straight into the caller's state. Token, index, outcomes and active
    // ids are left as they are, so the set's record and position survive.
    phase.set(ProSentencePhase.Learning)
    revealed.set(emptySet())
    selectedChunk.set(null)
    assignments.set(emptyMap())
    parseSubmitted.set(false)
    parseCorrect.set(false)
    selectedSkeleton.set(null)
    selectedAnswer.set(null)
    hintCount.set(0)
    latestOutcome.set(null)
    submitting.set(false)
}

/**
 * 一句拆懂: the day's count and the categories, then one sentence at a time: learn its chunks, give
 * each its role, pick the skeleton and answer the question.
 */
@Composable
fun ProSentenceScreen(questions: List<ProQuestion>, track: ProTrack, onBack: () -> Unit) {
    val context = LocalContext.current
    // Increasing attempt reruns the load effect, which is how retry works.
    var attempt by remember { mutableIntStateOf(0) }
    // Null while loading; a failed Result when loading threw or was rejected.
    var loaded by remember(track) { mutableStateOf<Result<ProSentenceRepository>?>(null) }
    LaunchedEffect(track, attempt) {
        // Cleared first so that a retry shows the loading item again.
        loaded = null
        // The load runs on the IO dispatcher, and the result is set back on the effect's
        // coroutine.
        loaded = withContext(Dispatchers.IO) { loadProSentenceRepository(track, context, questions) }
    }
    val speech = remember(context) { ProVocabularySpeech(context) }
    DisposableEffect(speech) {
        // runCatching leaves engine null when the constructor throws; ready turns true only when
        // init reports SUCCESS.
        speech.engine = runCatching { TextToSpeech(context) { status -> speech.ready = status == TextToSpeech.SUCCESS } }.getOrNull()
        onDispose { speech.engine?.shutdown() }
    }

    // A fresh random token for each session; apply(null) draws a new one.
    val tokenState = remember { mutableStateOf(UUID.randomUUID().toString()) }
    // Null means the home page is shown; a list means a session is open on those item ids.
    val activeIdsState = remember { mutableStateOf<List<String>?>(null) }
    val indexState = remember { mutableStateOf(0) }
    val phaseState = remember { mutableStateOf(ProSentencePhase.Learning) }
    val revealedState = remember { mutableStateOf(emptySet<String>()) }
    val selectedChunkState = remember { mutableStateOf<String?>(null) }
    val assignmentsState = remember { mutableStateOf(emptyMap<String, ProSentenceRole>()) }
    val parseSubmittedState = remember { mutableStateOf(false) }
    val parseCorrectState = remember { mutableStateOf(false) }
    val selectedSkeletonState = remember { mutableStateOf<String?>(null) }
    val selectedAnswerState = remember { mutableStateOf<String?>(null) }
    val outcomesState = remember { mutableStateOf(emptyList<ProSentenceOutcome>()) }
    val hintCountState = remember { mutableStateOf(0) }
    val latestOutcomeState = remember { mutableStateOf<ProSentenceOutcome?>(null) }
    val submittingState = remember { mutableStateOf(false) }
    var showIntro by remember { mutableStateOf(false) }

    // A null session resets every state to its starting value with a new token, and a session
    // restores every field. submitting is always cleared because snapshot doesn't save it.
    fun apply(session: ProSentenceSession?) {
        tokenState.value = session?.token ?: UUID.randomUUID().toString()
        activeIdsState.value = session?.itemIDs
        indexState.value = session?.index ?: 0
        phaseState.value = session?.phase ?: ProSentencePhase.Learning
        revealedState.value = session?.revealed.orEmpty()
        selectedChunkState.value = session?.selectedChunk
        assignmentsState.value = session?.assignments.orEmpty()
        parseSubmittedState.value = session?.parseSubmitted ?: false
        parseCorrectState.value = session?.parseCorrect ?: false
        selectedSkeletonState.value = session?.selectedSkeleton
        selectedAnswerState.value = session?.selectedAnswer
        outcomesState.value = session?.outcomes.orEmpty()
        hintCountState.value = session?.hintCount ?: 0
        latestOutcomeState.value = session?.latestOutcome
        submittingState.value = false
    }

    // Null while loading and also when loading failed.
    val repository = loaded?.getOrNull()
    // Builds a session from the states' values at the moment of the call.
    fun current(repository: ProSentenceRepository) = snapshot(
        tokenState.value, activeIdsState.value, repository, indexState.value, phaseState.value, revealedState.value,
        selectedChunkState.value, assignmentsState.value, parseSubmittedState.value, parseCorrectState.value,
        selectedSkeletonState.value, selectedAnswerState.value, outcomesState.value, hintCountState.value, latestOutcomeState.value,
    )
    // Back from a sentence keeps the session for later and returns to the screen's start.
    val leave = {
        if (repository != null && activeIdsState.value != null) {
            // A finished set isn't saved, so resume won't reopen it; saving must come before
            // apply(null), which clears the states that current reads.
            if (phaseState.value != ProSentencePhase.Complete) repository.saveSession(current(repository))
            apply(null)
        } else if (showIntro) {
            // Back closes the intro before it leaves the page.
            showIntro = false
        } else onBack()
    }
    val start = { mode: ProSentenceStudyMode, category: ProSentenceCategory? ->
        if (repository != null) {
            // Category mode asks for the chosen category's ids, and Smart passes null.
            val ids = repository.session(if (mode == ProSentenceStudyMode.Category) category?.id else null)
            // An empty id list starts nothing and leaves the home page as it is.
            if (ids.isNotEmpty()) {
                val session = repository.makeSession(ids)
                // Saved at once, so resume finds the set even before the first step.
                repository.saveSession(session)
                apply(session)
            }
        }
    }
    // The system back and the header's back button both go through leave.
    BackHandler(onBack = leave)
    LaunchedEffect(repository) {
        // The intro opens by itself only after a load without loadError, and only until
        // markIntroSeen is called.
        if (repository != null && repository.loadError == null && !repository.hasSeenIntro()) showIntro = true
    }

    Column(Modifier.fillMaxSize().background(appBackground).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = leave, content = `ComposableSingletons$ProSentenceScreenKt`.lambda_4)
            ProChineseText("一句拆懂", Modifier.weight(1f), color = profileText, fontSize = 18.sp, fontWeight = FontWeight.Black)
            // Reopens the intro at any time.
            IconButton(onClick = { showIntro = true }, content = `ComposableSingletons$ProSentenceScreenKt`.lambda_5)
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            val result = loaded
            // The order matters: loading, failure, intro, home, session; the intro is shown in
            // place of both the home page and an open session.
            when {
                result == null -> item("loading", content = `ComposableSingletons$ProSentenceScreenKt`.lambda_1)
                // The result exists but holds no repository, so loading failed.
                repository == null -> item("failed") {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        ProChineseText("一句拆懂内容校验失败，请更新 App 后重试。", color = errorRed)
                        ProChineseButton(onClick = { attempt += 1 }, modifier = Modifier.fillMaxWidth()) { ProChineseText("重试") }
                    }
                }
                showIntro -> item("intro") {
                    // Marks the intro seen before starting a Smart set, so it won't open again on
                    // the next load.
                    SentenceIntro(
                        onStart = { repository.markIntroSeen(); showIntro = false; start(ProSentenceStudyMode.Smart, null) },
                        onSkip = { repository.markIntroSeen(); showIntro = false },
                    )
                }
                // Resume applies the saved session, and the session's onHome clears everything
                // back to home with apply(null).
                activeIdsState.value == null -> sentenceHome(repository, start) { apply(repository.savedSession()) }
                else -> sentenceSession(
                    repository, speech, tokenState, activeIdsState, indexState, phaseState, revealedState, selectedChunkState,
                    assignmentsState, parseSubmittedState, parseCorrectState, selectedSkeletonState, selectedAnswerState,
                    outcomesState, hintCountState, latestOutcomeState, submittingState,
                ) { apply(null) }
            }
        }
    }
}

@Composable
private fun SentenceIntro(onStart: () -> Unit, onSkip: () -> Unit) {
    Surface(shape = RoundedCornerShape(20.dp), color = SentenceBlue, contentColor = Color.White) {
        Column(Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            ProChineseText("长句不用怕", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black)
            ProChineseText("每一句分三步：先看懂每一块，再给每一块选作用（谁、怎么规定、否定范围……），最后找出主干并判断原题。", color = Color.White)
            ProChineseButton(onClick = onStart, type = ProChineseButtonType.Secondary, modifier = Modifier.fillMaxWidth(), content = `ComposableSingletons$ProSentenceScreenKt`.lambda_6)
            TextButton(onClick = onSkip, colors = ButtonDefaults.textButtonColors(contentColor = Color.White), content = `ComposableSingletons$ProSentenceScreenKt`.lambda_7)
        }
    }
}

private fun androidx.compose.foundation.lazy.LazyListScope.sentenceHome(
    repository: ProSentenceRepository,
    start: (ProSentenceStudyMode, ProSentenceCategory?) -> Unit,
    resume: () -> Unit,
) {
    // A load error is shown above the home content, which is still drawn.
    repository.loadError?.let { error -> item("error") { ProChineseText(error, color = errorRed) } }
    item("today") {
        Surface(shape = RoundedCornerShape(20.dp), color = cardBackground, border = BorderStroke(1.dp, cardBorder)) {
            Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    `ComposableSingletons$ProSentenceScreenKt`.lambda_8()
                    Spacer(Modifier.padding(4.dp))
                    // The daily goal shown is a fixed 8 sentences.
                    ProChineseText("今日已拆 ${repository.todayCompletedCount()} / 8 句", color = profileText, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                }
                ProChineseText("共 ${repository.totalAttempts()} 次练习 · 最需加强：${repository.weakPatternTitle()}", color = NoteSlate, fontSize = 13.sp)
                // With a saved session, resume becomes the main button and the start button
                // switches to Secondary.
                if (repository.savedSession() != null) {
                    ProChineseButton(onClick = resume, modifier = Modifier.fillMaxWidth()) { ProChineseText("继续上次的拆句") }
                }
                ProChineseButton(
                    onClick = { start(ProSentenceStudyMode.Smart, null) },
                    type = if (repository.savedSession() != null) ProChineseButtonType.Secondary else ProChineseButtonType.PrimaryLarge,
                    modifier = Modifier.fillMaxWidth(),
                ) { ProChineseText("开始今日拆句") }
            }
        }
    }
    item("categories_title", content = { `ComposableSingletons$ProSentenceScreenKt`.lambda_9() })
    // Category rows are keyed "category_" plus the id; their content comes from
    // SentenceHomeItemContent.
    items(repository.categories.size, key = { "category_" + repository.categories[it].id }, itemContent = SentenceHomeItemContent(repository.categories, start, repository))
}

private fun androidx.compose.foundation.lazy.LazyListScope.sentenceSession(
    repository: ProSentenceRepository,
    speech: ProVocabularySpeech,
    tokenState: MutableState<String>,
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
    outcomesState: MutableState<List<ProSentenceOutcome>>,
    hintCountState: MutableState<Int>,
    latestOutcomeState: MutableState<ProSentenceOutcome?>,
    submittingState: MutableState<Boolean>,
    onHome: () -> Unit,
) {
    val ids = activeIdsState.value.orEmpty()
    // The summary counts each flag separately: 5 outcomes with 4 understood and 3 answered give
    // "看懂 4 / 5 句，答对 3 题".
    if (phaseState.value == ProSentencePhase.Complete) {
        item("complete") {
            val outcomes = outcomesState.value
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                ProChineseText("本组完成", color = profileText, fontSize = 20.sp, fontWeight = FontWeight.Black)
                ProChineseText("看懂 ${outcomes.count { it.comprehensionCorrect }} / ${outcomes.size} 句，答对 ${outcomes.count { it.ruleCorrect }} 题", color = NoteSlate)
                ProChineseButton(onClick = onHome, modifier = Modifier.fillMaxWidth(), content = `ComposableSingletons$ProSentenceScreenKt`.lambda_3)
            }
        }
        return
    }
    // An index past the list or an unknown id draws nothing of the session, and so does a question
    // id with no source.
    val item = ids.getOrNull(indexState.value)?.let(repository::item) ?: return
    val question = repository.sources[item.questionId] ?: return
    item("header") { ProSentenceHeaderContent(ids, repository, item, indexState) }
    // Each phase adds one item, except Independent, which adds the original question and the
    // choices.
    when (phaseState.value) {
        ProSentencePhase.Learning -> item("learning") {
            // The learning item's content is run with the current composer.
            ProSentenceLearningItem(item, speech.ready, speech, revealedState, hintCountState, phaseState).invoke(this, currentComposer, 0)
        }
        ProSentencePhase.Parsing -> item("parsing") {
            ProSentenceParsingItem(
                item, selectedChunkState, assignmentsState, parseSubmittedState, parseCorrectState, submittingState, phaseState, hintCountState,
            ).invoke(this, currentComposer, 0)
        }
        ProSentencePhase.Independent -> {
            item("question") { ProSentenceQuestionContent(question) }
            item("independent") {
                with(
                    ProSentenceItemContent(
                        item = item, ids = ids, repository = repository, tokenState = tokenState, indexState = indexState,
                        selectedSkeletonState = selectedSkeletonState, selectedAnswerState = selectedAnswerState, phaseState = phaseState,
                        submittingState = submittingState, parseCorrectState = parseCorrectState, hintCountState = hintCountState,
                        latestOutcomeState = latestOutcomeState, outcomesState = outcomesState, activeIdsState = activeIdsState,
                        revealedState = revealedState, selectedChunkState = selectedChunkState, assignmentsState = assignmentsState,
                        parseSubmittedState = parseSubmittedState,
                    ),
                ) { Render() }
            }
        }
        ProSentencePhase.Feedback -> item("feedback") {
            with(
                ProSentenceFeedbackContent(
                    item = item, question = question, repository = repository, latestOutcomeState = latestOutcomeState,
                    activeIdsState = activeIdsState, indexState = indexState, phaseState = phaseState, revealedState = revealedState,
                    selectedChunkState = selectedChunkState, assignmentsState = assignmentsState, parseSubmittedState = parseSubmittedState,
                    parseCorrectState = parseCorrectState, selectedSkeletonState = selectedSkeletonState,
                    selectedAnswerState = selectedAnswerState, hintCountState = hintCountState, submittingState = submittingState,
                    tokenState = tokenState, outcomesState = outcomesState,
                ),
            ) { Render() }
        }
        // Complete was drawn and returned from above.
        ProSentencePhase.Complete -> Unit
    }
}
