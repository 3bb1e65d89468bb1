/*
 * Runs the pair-contrast practice: a home item starts or resumes a round of pair ids from
 * ProContrastPairRepository, and each pair then moves through the phases Difference, Answers and
 * Explanation until nextPair advances it or ends at Complete. ProContrastPairScreen owns all
 * per-pair state as remembered MutableState objects keyed on the repository, and it passes those
 * same objects to the item helpers rather than copies of their values. Resetting a pair therefore
 * means resetting every one of them, which startRound and nextPair both do field by field. The
 * round's ids and position are saved to the repository when a round starts and each time a pair is
 * left, which is what lets an unfinished round be resumed.
 */
package com.zalvetro.pro

import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import android.speech.tts.TextToSpeech

/** Logs a study event of the contrast screens. */
internal fun track(event: String, properties: Map<String, Any?>) {
    // Only writes a debug log line under the tag ProContrast; the map prints through its toString,
    // so a call logs a line such as "contrast_pair_left {go_on=true, answered=2}".
    Log.d("ProContrast", "$event $properties")
}

/** The words of the segments, each keeping its segment's difference flag; ids are unique per side. */
internal fun List<ProContrastSegment>.contrastWords(side: String): List<ProContrastWord> =
    flatMapIndexed { segmentIndex, segment ->
        segment.text.split(' ').filter { it.isNotBlank() }.mapIndexed { wordIndex, word ->
            ProContrastWord("$side-$segmentIndex-$wordIndex", side, word, segment.isDifferent)
        }
    }

/** The glossary's meaning of the word, else the whole question's Chinese. */
internal fun wordMeaning(glossary: List<ProPracticeWordMeaning>, word: String, question: ProQuestion): String {
    // Punctuation at either end of the tapped word is trimmed before lookup, so "casco," and
    // "casco" give the same key; glossary words go through the same lookupKey, so both sides are
    // compared in one normalised form.
    val key = ProPracticeWords.lookupKey(word.trim { !it.isLetterOrDigit() })
    // firstOrNull takes the earliest matching glossary entry when several share a key; with no
    // match the whole sentence's Chinese is shown with a prefix, and if the question has no
    // Chinese either, a fixed placeholder text.
    return glossary.firstOrNull { ProPracticeWords.lookupKey(it.word) == key }?.meaning
        ?: question.chinese?.let { "整句：$it" }
        ?: "暂无释义"
}

/**
 * The full-width action button of these screens; only the container colour is set, so the disabled
 * look comes from Material's default button colours.
 */
@Composable
internal fun ProContrastPrimaryButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.fillMaxWidth().heightIn(min = 50.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = primaryBlue),
    ) { ProChineseText(text, fontWeight = FontWeight.Bold) }
}

@Composable
internal fun ProContrastHint(message: String) {
    Surface(shape = RoundedCornerShape(14.dp), color = softBlue) {
        ProChineseText(message, Modifier.fillMaxWidth().padding(12.dp), color = textBlue, fontSize = 14.sp)
    }
}

/**
 * A two-choice 对/错 picker; a null value means nothing is chosen yet, so neither chip is filled,
 * and tapping the already chosen chip calls onChange again with the same value instead of clearing
 * it.
 */
@Composable
internal fun ProContrastTruthPicker(label: String, value: Boolean?, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        ProChineseText(label, Modifier.weight(1f), color = profileText, fontWeight = FontWeight.Bold)
        // Comparing the Boolean? value with each answer fills only the chip that matches; for a
        // null value both comparisons are false.
        listOf(true to "对", false to "错").forEach { (answer, text) ->
            Surface(
                onClick = { onChange(answer) },
                shape = RoundedCornerShape(10.dp),
                color = if (value == answer) primaryBlue else cardBackground,
                contentColor = if (value == answer) Color.White else profileText,
                border = BorderStroke(1.dp, if (value == answer) primaryBlue else cardBorder),
            ) { ProChineseText(text, Modifier.padding(horizontal = 22.dp, vertical = 10.dp), fontWeight = FontWeight.Bold) }
        }
    }
}

/**
 * One question of the pair as tappable words. Words can be picked while looking for the difference;
 * once answers show, the changed words are marked and the official answer is given.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ProContrastQuestionCard(
    side: String,
    question: ProQuestion,
    segments: List<ProContrastSegment>,
    selectedIds: Set<String>,
    showAnswers: Boolean,
    highlightDifferences: Boolean,
    onSelect: (String) -> Unit,
    onPlay: () -> Unit,
    onHint: (String) -> Unit,
) {
    Surface(shape = RoundedCornerShape(18.dp), color = cardBackground, border = BorderStroke(1.dp, cardBorder)) {
        Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ProChineseText("题目 $side", Modifier.weight(1f), color = profileSecondary, fontWeight = FontWeight.Bold)
                IconButton(onClick = onPlay) { ProContrastQuestionReadIcon(side).Content() }
            }
            FlowRow {
                // contrastWords splits each segment on single spaces and drops blank pieces,
                // giving ids of the form side-segmentIndex-wordIndex; the second word of segment 0
                // on side A is "A-0-1". Because the side is part of the id, both cards can share
                // one selection set without clashes.
                with(ProContrastWordsContent(segments.contrastWords(side), selectedIds, showAnswers, onHint, highlightDifferences, onSelect)) { Content() }
            }
            // The caller sets showAnswers in the Explanation phase or once three difference
            // attempts have been made, so the official answer can appear before the pair is
            // explained.
            if (showAnswers) {
                ProChineseText(
                    "官方答案：${if (question.answer) "对" else "错"}",
                    color = if (question.answer) successGreen else errorRed,
                    fontWeight = FontWeight.Black,
                )
            }
        }
    }
}

@Composable
internal fun ProContrastExplanation(
    pair: ProContrastPair,
    questionA: ProQuestion,
    questionB: ProQuestion,
    correctA: Boolean,
    correctB: Boolean,
    wordTrainingUnlocked: Boolean,
    onWordTraining: () -> Unit,
    onOpenOriginal: () -> Unit,
    onBackToGoal: () -> Unit,
    finished: Boolean,
) {
    // The headline is green only when both judgements are right; any single miss turns it red and
    // names which side failed.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        ProChineseText(
            if (correctA && correctB) "两道题都判断对了" else "题目 A ${if (correctA) "对" else "错"}了，题目 B ${if (correctB) "对" else "错"}了",
            color = if (correctA && correctB) successGreen else errorRed,
            fontSize = 18.sp,
            fontWeight = FontWeight.Black,
        )
        ProChineseText("A：${if (questionA.answer) "对" else "错"} · B：${if (questionB.answer) "对" else "错"} · ${pair.changeTypeTitle}", color = profileSecondary)
        ProChineseText(pair.differenceZh, color = textBlue, fontWeight = FontWeight.Bold)
        ProChineseText(pair.ruleExplanationZh, color = profileText)
        if (pair.memoryContrastZh.isNotBlank()) ProChineseText("记忆：${pair.memoryContrastZh}", color = profileSecondary)
        TextButton(onClick = onOpenOriginal) { ProChineseText("看原题完整解析") }
        // On the last pair the next button is hidden and the lower button reads "完成本轮" instead of
        // "先练到这里".
        if (!finished) {
            if (!wordTrainingUnlocked) ProChineseText("这组没有自己找出变化的词，先回到列表，下次再练。", color = profileSecondary, fontSize = 13.sp)
            // The button stays visible but disabled when word training is not unlocked, and the
            // note above tells the user why.
            ProContrastPrimaryButton(text = "下一组", enabled = wordTrainingUnlocked, onClick = onWordTraining)
        }
        TextButton(onClick = onBackToGoal, modifier = Modifier.fillMaxWidth()) { ProChineseText(if (finished) "完成本轮" else "先练到这里") }
    }
}

/**
 * Leaves the pair: its state is cleared, and the session goes on at the next pair (when asked to go
 * on) or is kept at it for later; after the last pair the session ends.
 */
internal fun nextPair(
    repository: ProContrastPairRepository,
    pairIds: MutableState<List<String>>,
    index: MutableIntState,
    phase: MutableState<ProContrastPhase>,
    outcomes: MutableState<List<ProContrastOutcome>>,
    selectedIds: MutableState<Set<String>>,
    diffAttempts: MutableIntState,
    diffFirstTry: MutableState<Boolean>,
    diffFound: MutableState<Boolean>,
    answerA: MutableState<Boolean?>,
    answerB: MutableState<Boolean?>,
    usedHint: MutableState<Boolean>,
    usedWordHint: MutableState<Boolean>,
    usedTts: MutableState<Boolean>,
    hintText: MutableState<String>,
    goOn: Boolean,
) {
    // Every per-pair state is cleared before deciding what follows, so neither the next pair nor a
    // resumed one inherits earlier selections, answers or hints. wordHint is not among these; it
    // is remembered with index as a key, so a new index already gives a fresh empty one.
    selectedIds.value = emptySet()
    diffAttempts.intValue = 0
    diffFirstTry.value = false
    diffFound.value = false
    answerA.value = null
    answerB.value = null
    usedHint.value = false
    usedWordHint.value = false
    usedTts.value = false
    hintText.value = ""
    // With five pairs, leaving index 4 gives next = 5, which is not below the size, so the saved
    // session is cleared and the round completes; leaving index 2 gives next = 3, and that
    // position is saved.
    val next = index.intValue + 1
    if (next >= pairIds.value.size) {
        repository.clearSession()
        phase.value = ProContrastPhase.Complete
    } else {
        // The position after this pair is saved even when the user stops here, so a later resume
        // begins with the following pair rather than repeating this one.
        repository.saveSession(pairIds.value, next)
        if (goOn) {
            // Only going on moves the index; stopping leaves the index as it is and shows the
            // summary through the Complete phase.
            index.intValue = next
            phase.value = ProContrastPhase.Difference
        } else {
            // The round so far is summed up; the list offers the rest later.
            phase.value = ProContrastPhase.Complete
        }
    }
    // outcomes is only read here, for the count that is logged; nextPair never adds to it.
    track("contrast_pair_left", mapOf("go_on" to goOn, "answered" to outcomes.value.size))
}

/**
 * The pair's two official questions in the ordinary practice screen, with their full explanations. Its
 * completion page restarts the round itself ("再练一次"); a new resetNonce gives a fresh screen.
 */
@Composable
internal fun ProContrastOriginalPractice(
    questions: List<ProQuestion>,
    learningBundle: ProLearningBundle,
    learningImages: List<ProLearningImage>,
    track: ProTrack,
    progressStore: ProPracticeProgress,
    resetNonce: Int,
    onRunAgain: () -> Unit,
    practiceQuestions: List<ProQuestion>,
    onBackToList: () -> Unit,
) {
    // A changed resetNonce drops everything the practice screen remembered, so it starts again
    // from its first question; the session runs over practiceQuestions while the full questions
    // list is passed as its pool.
    key(resetNonce) {
        ProPracticeSessionScreen(
            Modifier, "原题完整解析", PracticeMode.COMPARISON, "contrast", practiceQuestions, track, progressStore,
            learningBundle, learningImages, onProgressChanged = {}, onBack = onBackToList, pool = questions,
        )
    }
}

/**
 * 一词翻盘: pairs of near-identical questions with opposite answers. Find the words that change,
 * judge both questions, then read why the answers differ.
 */
@Composable
internal fun ProContrastPairScreen(
    questions: List<ProQuestion>,
    savedIds: Set<String>,
    initialExamId: String?,
    track: ProTrack,
    onBack: () -> Unit,
    onStartSimilarPractice: (String, List<ProQuestion>) -> Unit,
) {
    val context = LocalContext.current
    // A change of context, track or questions creates a new repository, and because every state
    // below is keyed on it, the whole screen starts over with no round.
    val repository = remember(context, track, questions) { ProContrastPairRepository(context, track, questions) }
    // associateBy keeps the last question when two share an id.
    val byId = remember(questions) { questions.associateBy(ProQuestion::id) }
    val glossary = remember(context) { ProPracticeWords.loadDomainGlossary(context) }
    val speech = remember(context) { ProVocabularySpeech(context) }
    DisposableEffect(speech) {
        // runCatching turns a failing TextToSpeech constructor into a null engine; ready becomes
        // true only when initialisation reports SUCCESS, and the engine is shut down when the
        // speech object leaves composition.
        speech.engine = runCatching { TextToSpeech(context) { status -> speech.ready = status == TextToSpeech.SUCCESS } }.getOrNull()
        onDispose { speech.engine?.shutdown() }
    }
    val pairIds = remember(repository) { mutableStateOf(emptyList<String>()) }
    val index = remember(repository) { mutableIntStateOf(0) }
    // Complete is only the starting value: with no pair ids the home branch is matched first, so
    // this phase is not shown on entry.
    val phase = remember(repository) { mutableStateOf(ProContrastPhase.Complete) }
    val outcomes = remember(repository) { mutableStateOf(emptyList<ProContrastOutcome>()) }
    val selectedIds = remember(repository) { mutableStateOf(emptySet<String>()) }
    val diffAttempts = remember(repository) { mutableIntStateOf(0) }
    val diffFirstTry = remember(repository) { mutableStateOf(false) }
    val diffFound = remember(repository) { mutableStateOf(false) }
    val answerA = remember(repository) { mutableStateOf<Boolean?>(null) }
    val answerB = remember(repository) { mutableStateOf<Boolean?>(null) }
    val usedHint = remember(repository) { mutableStateOf(false) }
    val usedWordHint = remember(repository) { mutableStateOf(false) }
    val usedTts = remember(repository) { mutableStateOf(false) }
    val hintText = remember(repository) { mutableStateOf("") }
    // Keyed on index as well, so moving to another pair discards the shown word meaning without
    // any explicit reset.
    val wordHint = remember(repository, index.intValue) { mutableStateOf("" to "") }
    // Leaving a round is done by emptying pairIds; the saved session in the repository is left as
    // it is.
    val inRound = pairIds.value.isNotEmpty()

    fun startRound() {
        val saved = repository.savedSession()
        // A question the user came from is practised first, then pairs of questions answered wrong.
        val preferred = savedIds + listOfNotNull(initialExamId)
        // A saved session wins over building a new one: its ids and index are used unchanged, and
        // the preferred ids only shape a fresh session.
        val ids = saved?.first ?: repository.session(preferredQuestionIds = preferred)
        // With no pairs to practise nothing changes at all: no round starts and the intro is not
        // marked as seen.
        if (ids.isEmpty()) return
        repository.markIntroSeen()
        pairIds.value = ids
        index.intValue = saved?.second ?: 0
        outcomes.value = emptyList()
        phase.value = ProContrastPhase.Difference
        hintText.value = ""
        wordHint.value = "" to ""
        selectedIds.value = emptySet()
        diffAttempts.intValue = 0
        diffFirstTry.value = false
        diffFound.value = false
        answerA.value = null
        answerB.value = null
        usedHint.value = false
        usedWordHint.value = false
        usedTts.value = false
        // Saving straight away lets the round be resumed even if the user leaves before finishing
        // its first pair.
        repository.saveSession(ids, index.intValue)
        // The fully qualified name is needed because the track parameter of this function hides
        // the top-level track logger.
        com.zalvetro.pro.track("contrast_pair_round_started", mapOf("pairs" to ids.size, "resumed" to (saved != null)))
    }
    // Back inside a round returns to the home item; since the repository session is untouched, the
    // home button then offers to continue.
    val leave = { if (inRound) pairIds.value = emptyList() else onBack() }
    BackHandler(onBack = leave)

    Column(Modifier.fillMaxSize().background(appBackground).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = leave) { ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "返回", tint = profileText) }
            ProChineseText("一词翻盘", Modifier.weight(1f), color = profileText, fontSize = 18.sp, fontWeight = FontWeight.Black)
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The pair is looked up again on every composition from the id at the current index;
            // getOrNull yields null past the end of the list.
            val pair = pairIds.value.getOrNull(index.intValue)?.let(repository::pair)
            val questionA = pair?.let { byId[it.questionAId] }
            val questionB = pair?.let { byId[it.questionBId] }
            when {
                !inRound -> item("home") {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        repository.loadError?.let { ProChineseText(it, color = errorRed) }
                        if (!repository.hasSeenIntro()) {
                            ProChineseText("两道题几乎一样，答案却相反。先找出改变答案的词，再分别判断两道题。", color = profileSecondary)
                        }
                        ProChineseText("今日已练 ${repository.todayCompletedCount()} 组 · 共 ${repository.pairs.size} 组", color = profileText, fontWeight = FontWeight.Bold)
                        if (repository.pairs.isEmpty()) ProChineseText("当前目标暂时没有可练的题组。", color = profileSecondary)
                        else ProContrastPrimaryButton(text = if (repository.savedSession() != null) "继续上次的翻盘练习" else "开始翻盘练习", enabled = true, onClick = ::startRound)
                    }
                }
                // A missing pair or question falls into the completion summary instead of failing,
                // in the same way as an ended round.
                phase.value == ProContrastPhase.Complete || pair == null || questionA == null || questionB == null -> item("complete") {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        ProChineseText("本轮完成", color = profileText, fontSize = 20.sp, fontWeight = FontWeight.Black)
                        val done = outcomes.value
                        // A pair counts as fully right only when both of its questions were judged
                        // correctly.
                        ProChineseText("练了 ${done.size} 组，两题都对 ${done.count { it.questionACorrect && it.questionBCorrect }} 组", color = profileSecondary)
                        // Only returns to the home item; any saved session in the repository
                        // stays.
                        ProContrastPrimaryButton(text = "返回列表", enabled = true) { pairIds.value = emptyList() }
                    }
                }
                else -> {
                    item("header") {
                        // The index is zero-based, so the header adds one; at index 0 of 8 it
                        // reads "第 1 / 8 组".
                        ProChineseText("第 ${index.intValue + 1} / ${pairIds.value.size} 组 · ${pair.changeTypeTitle}", color = profileSecondary, fontWeight = FontWeight.Bold)
                    }
                    if (hintText.value.isNotBlank()) item("hint") { ProContrastHintItem(hintText.value)(this) }
                    if (wordHint.value.first.isNotBlank()) item("word_hint") { ProContrastHint("${wordHint.value.first}：${wordHint.value.second}") }
                    item("question_a") {
                        ProContrastQuestionCard(
                            side = "A",
                            question = questionA,
                            segments = pair.aSegments,
                            selectedIds = selectedIds.value,
                            showAnswers = phase.value == ProContrastPhase.Explanation || diffAttempts.intValue >= 3,
                            highlightDifferences = phase.value == ProContrastPhase.Difference,
                            onSelect = { wordId ->
                                val selected = wordId in selectedIds.value
                                selectedIds.value = if (selected) selectedIds.value - wordId else selectedIds.value + wordId
                                if (!selected) com.zalvetro.pro.track("contrast_pair_difference_selected", mapOf("pair_id" to pair.id, "side" to "A"))
                            },
                            onPlay = {
                                if (speech.ready) {
                                    // usedTts is set only when speech is ready, so a tap that
                                    // cannot play is not counted as a use.
                                    usedTts.value = true
                                    speech.speak(questionA.italian)
                                }
                            },
                            onHint = { word ->
                                usedWordHint.value = true
                                wordHint.value = word to wordMeaning(glossary, word, questionA)
                            },
                        )
                    }
                    item("question_b") {
                        // The same state objects are handed over, but speech.ready is passed as
                        // its value at this composition.
                        ProContrastBQuestionItem(questionB, pair, selectedIds, usedTts, speech, usedWordHint, glossary, phase, diffAttempts, speech.ready, wordHint)(this)
                    }
                    // The phase chooses the bottom item; Complete cannot reach this point because
                    // the branch above already catches it.
                    when (phase.value) {
                        ProContrastPhase.Difference -> item("submit") {
                            ProContrastSubmitItem(diffAttempts, pair, selectedIds, diffFound, diffFirstTry, phase, hintText, usedHint)(this)
                        }
                        ProContrastPhase.Answers -> item("answers") {
                            ProContrastPairItemContent(
                                answerA, answerB, diffFirstTry, diffAttempts, questionA, questionB, usedHint, usedWordHint, usedTts,
                                repository, pair, context, track, phase, outcomes, { event, properties -> com.zalvetro.pro.track(event, properties) },
                            )
                        }
                        ProContrastPhase.Explanation -> item("explanation") {
                            with(
                                ProContrastPairItemContent(
                                    track, questionA, questionB, pair, pairIds, index, phase, repository, selectedIds, diffAttempts,
                                    diffFirstTry, diffFound, answerA, answerB, usedHint, usedWordHint, usedTts, hintText,
                                    onStartSimilarPractice, outcomes,
                                ),
                            ) { Content() }
                        }
                        ProContrastPhase.Complete -> Unit
                    }
                }
            }
        }
    }
}
