package com.zalvetro.pro

import android.speech.tts.TextToSpeech
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Lets a practice page tell its host whether it is showing (the host hides its bars meanwhile). */
val LocalProPracticeVisibility = staticCompositionLocalOf<(Boolean) -> Unit> { {} }

/**
 * Runs one practice session over [questions] in their given order. Answers, checkpoints and the
 * session's outcomes go to [progress] under [sessionId] ("daily", "category:<id>", "mode:random", …);
 * a saved checkpoint over the same questions is resumed where it stopped.
 */
@Composable
internal fun ProPracticeSessionScreen(
    modifier: Modifier,
    title: String,
    mode: PracticeMode,
    sessionId: String,
    questions: List<ProQuestion>,
    track: ProTrack,
    progress: ProPracticeProgress,
    learning: ProLearningBundle?,
    images: List<ProLearningImage>,
    onProgressChanged: () -> Unit,
    onBack: () -> Unit,
    pool: List<ProQuestion> = questions,
    onOpenPractice: ((ProOpenPractice) -> Unit)? = null,
) {
    val context = LocalContext.current
    // "daily" is a session id, not a mode, so the daily session stores no mode of its own.
    val session = remember(sessionId, track) {
        progress.forSession(sessionId, if (sessionId == "daily") null else mode.name, title)
    }
    var position by remember(session, questions) {
        val saved = session.checkpoint(track, questions)
        val resumed = saved?.takeIf { cp -> cp.questions.map { it.id } == questions.map { it.id } }?.position
        if (resumed == null) {
            // A new round: earlier outcomes of this session are dropped, except for the daily round,
            // whose outcomes belong to today's round.
            if (sessionId != "daily") session.beginPractice(track)
            session.saveCheckpoint(track, questions, 0, null, mode == PracticeMode.RANDOM)
        }
        // A single searched question is not offered as the round to continue.
        if (sessionId != "search") progress.rememberBankSession(track, sessionId)
        mutableIntStateOf(resumed ?: 0)
    }
    // Tells the host a practice page is showing while this screen is in the composition.
    val setProPracticeVisible = LocalProPracticeVisibility.current
    DisposableEffect(setProPracticeVisible) {
        setProPracticeVisible(true)
        onDispose { setProPracticeVisible(false) }
    }
    var revision by remember { mutableIntStateOf(0) }
    var finished by remember(session, questions) { mutableStateOf(questions.isEmpty()) }
    BackHandler(onBack = onBack)
    if (finished) {
        val outcomes = remember(revision, finished) { session.practiceOutcomes(track) }
        val answered = (0 until outcomes.length()).mapNotNull { outcomes.optJSONObject(it) }
        ProPracticeCompletionScreen(
            modifier = modifier,
            title = title,
            answered = answered.size,
            correct = answered.count { it.optBoolean("correct") },
            track = track,
            onRestart = {
                // "再练一次" starts the same questions afresh; for the daily round this archives
                // the finished round and opens a new one over them.
                session.beginPractice(track)
                session.saveCheckpoint(track, questions, 0, null)
                position = 0
                revision++
                finished = questions.isEmpty()
            },
            onBack = onBack,
            target = if (sessionId == "daily") null else questions.size,
        )
        return
    }
    val question = questions[position.coerceIn(0, questions.lastIndex)]
    val tts = remember { mutableStateOf<TextToSpeech?>(null) }
    val ttsReady = remember { mutableStateOf(false) }
    DisposableEffect(Unit) {
        val engine = runCatching { TextToSpeech(context) { status -> ttsReady.value = status == TextToSpeech.SUCCESS } }.getOrNull()
        tts.value = engine
        onDispose { engine?.shutdown() }
    }
    val glossary = remember { ProPracticeWords.loadDomainGlossary(context) }
    val pending = remember(question.id) { mutableStateOf<Boolean?>(null) }
    val retrying = remember(question.id) { mutableStateOf(false) }
    val retryAnswer = remember(question.id) { mutableStateOf<Boolean?>(null) }
    val legacyReview = remember(question.id) { mutableStateOf(false) }
    val showingIndex = remember { mutableStateOf(false) }
    val showingReport = remember { mutableStateOf(false) }
    val showingTeacher = remember { mutableStateOf(false) }
    val questionCardOffset = remember { mutableIntStateOf(0) }
    val feedbackOffset = remember { mutableIntStateOf(0) }
    var translationMode by remember { mutableStateOf(if (mode == PracticeMode.NO_CHINESE) TranslationMode.ITALIAN else TranslationMode.CHINESE) }
    val recorded = remember(question.id, revision) { session.practiceAnswer(track, question.id) }
    val answeredIds = remember(question.id, revision) { session.practiceAnsweredIds(track) }
    // While retrying a wrong answer, the retry choice is shown instead of the recorded one.
    val displayedAnswer = if (retrying.value) retryAnswer.value else recorded
    val snapshot = remember(question.id, revision) { progress.snapshot(track) }
    val errorReason = remember(question.id, revision) { progress.errorReason(track, question.id) }
    val scroll = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val onNext: () -> Unit = {
        val next = position + 1
        // A position past the end clears the checkpoint (and ends the daily round).
        session.saveCheckpoint(track, questions, next, null)
        if (next >= questions.size) finished = true else position = next
        revision++
    }
    // "答对后自动下一题" (settings): a right answer moves on by itself after a moment, unless the
    // learner has moved meanwhile.
    val autoNext = remember { context.getSharedPreferences("pro_onboarding", android.content.Context.MODE_PRIVATE).getBoolean("auto_next_correct", false) }
    val submitAnswer: (Boolean) -> Unit = { choice ->
        if (retrying.value) {
            retryAnswer.value = choice
        } else {
            val assistance = when (translationMode) {
                TranslationMode.HINT -> "hint"
                TranslationMode.CHINESE -> "chinese"
                TranslationMode.ITALIAN -> null
            }
            session.recordAnswer(track, question.id, choice == question.answer, questions, position, choice, assistance != null, assistance)
            revision++
            onProgressChanged()
            val answeredAt = position
            if (autoNext && choice == question.answer) scope.launch { delay(800); if (position == answeredAt && !finished) onNext() }
        }
    }
    val onErrorReason: (String) -> Unit = { reason ->
        progress.saveErrorReason(track, question.id, reason)
        revision++
        onProgressChanged()
    }
    val onNavigate: (Int) -> Unit = { target ->
        position = target
        session.saveCheckpoint(track, questions, target, session.practiceAnswer(track, questions[target].id))
    }
    val categories = remember { runCatching { loadPracticeCategories(context) }.getOrDefault(emptyList()) }
    // After a wrong answer, questions of the same category or lesson can be practised at once.
    val similar = remember(question.id, pool) {
        proSimilarQuestions(question, pool, track, categories, learning ?: ProLearningBundle(emptyList(), emptyList()))
    }
    val onPracticeSimilar = onOpenPractice?.takeIf { similar.isNotEmpty() }?.let { openPractice ->
        { openPractice(ProOpenPractice(PracticeMode.SEQUENTIAL, similar, practiceSessionId("similar"), "相似题练习")) }
    }
    val linkedLesson = remember(question.id, learning) { learning?.let { ProGoalContent.lessonForQuestion(it, question, track) } }
    val supportImage = remember(question.id, images) { images.firstOrNull { image -> image.isLearnerVisible() && image.questionRefs.any { it.id == question.id } } }
    CompositionLocalProvider(
        LocalProFeedbackLearning provides (learning ?: LocalProFeedbackLearning.current),
        LocalProLearningImages provides images,
        LocalProPracticeQuestions provides pool,
    ) { Column(modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowBack, "返回", tint = profileText) }
            ProChineseText(title, color = profileText, fontSize = 18.sp, fontWeight = FontWeight.Black, maxLines = 1)
        }
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            state = scroll,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            val practiceItem = PracticeItemContent(
                position, questions, displayedAnswer, question, track, onNavigate, title, questionCardOffset, pending,
                showingIndex, linkedLesson, supportImage, translationMode, errorReason, question.id in snapshot.favoriteIds,
                { translationMode = it }, submitAnswer, onErrorReason,
                { progress.toggleFavorite(track, question.id); revision++; onProgressChanged() },
                onNext, feedbackOffset, null, mode == PracticeMode.NO_CHINESE, session, sessionId == "daily", glossary,
                true, showingReport, showingTeacher, tts, ttsReady,
            )
            // Called as a member: the class's composable invoke is not reachable through the function type at run time.
            item(key = "question-${question.id}") { practiceItem.invoke(this) }
        }
        Surface(color = cardBackground, border = BorderStroke(1.dp, cardBorder), shape = RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp)) {
            Column(Modifier.fillMaxWidth().padding(16.dp).heightIn(min = 52.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                with(ProPracticeDockContent(
                    displayedAnswer, answeredIds, question, legacyReview, false,
                    ProPracticeWords.keywords(question.italian, glossary), context, tts, ttsReady, errorReason.orEmpty(), onErrorReason,
                    retrying, pending, submitAnswer, position, onNavigate, onNext, retryAnswer, { translationMode = it }, scope, scroll, onPracticeSimilar,
                )) { Dock() }
            }
        }
    } }
    // "查看题目" on a question answered by an older version, whose choice was not kept.
    if (legacyReview.value) {
        val retryAnswer = remember(question.id) { mutableStateOf<Boolean?>(null) }
        val retryPending = remember(question.id) { mutableStateOf(true) }
        Dialog(onDismissRequest = { legacyReview.value = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Surface(Modifier.fillMaxSize(), color = appBackground) {
                ProPracticeRetryLazyContent({ legacyReview.value = false }, question, retryAnswer, retryPending)()
            }
        }
    }
    if (showingIndex.value) {
        ProPracticeIndexDialog(questions, position, { showingIndex.value = false }) { onNavigate(it); showingIndex.value = false }
    }
}
