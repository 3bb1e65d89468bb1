/*
 * Picks, ranks and displays study material for the active track with Compose. lessonQuestions
 * links official questions to a lesson through their anchors. lessonRisk turns a learner's wrong
 * answers, review misses, uncertain answers and quiz scores on those questions into a priority
 * through StudyPolicy.priority, and rankedLessons orders lessons by it. StudyTools shows a
 * tab-driven list: tab 2 lists ranked lessons, tabs 0 and 1 list filtered questions, and tab 3
 * hands the whole screen to JudgmentPatterns. LessonQuiz and CapLessonQuiz step through up to five
 * picked questions held in remembered state, while JudgmentPatterns builds term statistics off the
 * main thread and can open the questions behind one pattern.
 */
package com.zalvetro.pro

import android.speech.tts.TextToSpeech
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns an empty list when the lesson's track is outside the learning tracks of the active one.
 * A question is kept only if exactly one lesson anchor points at it, that anchor is not
 * "single_choice", and any official answer equals the question's answer. When the anchor has a
 * source, its version, Italian excerpt and any stable reference must match; key "k" and id 7 must
 * give "k:7". Without a source, the question passes only when the lesson's practiceQuestionAnchors
 * is null. Results are sorted by id.
 */
fun lessonQuestions(lesson: ProLesson, learning: ProLearningBundle, questions: List<ProQuestion>, track: ProTrack): List<ProQuestion> {
    if (lesson.track !in learningTracks(track)) return emptyList()
    // All anchors are kept per question id, so singleOrNull below returns null when a question has
    // two or more anchors as well as when it has none.
    val anchorsByQuestion = lesson.anchorsIn(learning.questionAnchors).groupBy { it.officialQuestionId }
    return questions.filter { question ->
        val anchor = anchorsByQuestion[question.id]?.singleOrNull()
        lesson.track in question.tracks &&
            anchor != null && anchor.questionType != "single_choice" &&
            (anchor.officialAnswer == null || anchor.officialAnswer == question.answer) &&
            (anchor.source?.let { source ->
                source.version == question.sourceVersion &&
                    source.excerptIt == question.italian &&
                    (anchor.stableQuestionRef == null || anchor.stableQuestionRef == source.key + ":" + question.id)
            } ?: (lesson.practiceQuestionAnchors == null))
    }.sortedBy { it.id }
}

/**
 * Returns a priority for the lesson. Every path ends in prioritize, so a lesson in weakLessonIds
 * never scores below 2: a raw score of 0 becomes 2, while 5 stays 5. The CAP branch is taken only
 * when the active track and the lesson's track are both CAP_KB and a catalog is given.
 */
fun lessonRisk(lesson: ProLesson, learning: ProLearningBundle, questions: List<ProQuestion>, track: ProTrack, snapshot: ProPracticeSnapshot, capCatalog: ProCapCatalog? = null, capProgress: ProCapProgress? = null): Int {
    // Weak lessons are raised to at least priority 2.
    fun prioritize(risk: Int) = maxOf(risk, if (lesson.id in snapshot.weakLessonIds) 2 else 0)
    val relatedQuestions = lessonQuestions(lesson, learning, questions, track)
    // When the lesson has no quiz result, both correct and total reach StudyPolicy.priority as 0.
    val quiz = snapshot.quizResults[lesson.id]
    // The CAP path scores questions from ProCapLessonBinding. It counts wrong ids, progress events
    // for those ids whose correct flag does not read true, and questions whose confidence is one
    // of the two listed values. Without capProgress, the last two counts are 0.
    if (track == ProTrack.CAP_KB && lesson.track == ProTrack.CAP_KB && capCatalog != null) {
        val capQuestions = ProCapLessonBinding.questions(lesson, learning, capCatalog, track)
        val questionIds = capQuestions.map { it.id }.toSet()
        val score = StudyPolicy.priority(
            questionIds.count { it in snapshot.wrongIds },
            capProgress?.events?.count { it.optString("id") in questionIds && !it.optBoolean("correct") } ?: 0,
            questionIds.count { capProgress?.confidence?.get(it) in setOf("蒙的", "不确定") },
            lesson.id in snapshot.completedLessonIds, quiz?.optInt("correct") ?: 0, quiz?.optInt("total") ?: 0
        )
        return prioritize(score)
    }
    // This path uses the anchored questions. It sums each question's review "wrongs" counter and
    // counts questions whose recorded reason is neither of the two confident values. Questions
    // with no reason are left out because null is in the excluded set.
    val score = StudyPolicy.priority(
        relatedQuestions.count { it.id in snapshot.wrongIds },
        relatedQuestions.sumOf { snapshot.reviews[it.id]?.optInt("wrongs") ?: 0 },
        relatedQuestions.count { snapshot.reasons[it.id] !in setOf(null, "确定会", "确定会了") },
        lesson.id in snapshot.completedLessonIds,
        quiz?.optInt("correct") ?: 0,
        quiz?.optInt("total") ?: 0
    )
    return prioritize(score)
}

/**
 * Sorts by descending risk and breaks ties by ascending lesson id. lessonRisk is called without a
 * catalog here, so its CAP branch is never taken and CAP lessons are ranked on the general path.
 */
internal fun rankedLessons(learning: ProLearningBundle, questions: List<ProQuestion>, track: ProTrack, snapshot: ProPracticeSnapshot): List<ProLesson> {
    val lessons = learning.lessons.filter { it.track in learningTracks(track) }
    return lessons.map { it to lessonRisk(it, learning, questions, track, snapshot) }
        .sortedWith(compareByDescending<Pair<ProLesson, Int>> { it.second }.thenBy { it.first.id })
        .map { it.first }
}

@Composable
fun StudyTools(
    questions: List<ProQuestion>, learning: ProLearningBundle, track: ProTrack, snapshot: ProPracticeSnapshot,
    initialTab: Int = 0, compact: Boolean = false, onBack: (() -> Unit)? = null, openLesson: (ProLesson) -> Unit
) {
    // The tab is keyed on initialTab, so a new initialTab from the caller resets the selected tab.
    val tab = remember(initialTab) { mutableIntStateOf(initialTab) }
    val keyword = remember { mutableStateOf("") }
    // Tab 3 replaces the whole list with the short judgment view, and its back action returns to
    // tab 0.
    if (tab.intValue == 3) {
        JudgmentPatterns(questions, track, fullList = false, back = { tab.intValue = 0 })
        return
    }
    // This list is recomputed only when the questions, keyword or track change. It keeps questions
    // that have an explanation, belong to a learning track, have no image, pass
    // StudyPolicy.usableRule on the rule plus correction, and match the keyword in their Italian
    // or Chinese text.
    val usableQuestions = remember(questions, keyword.value, track) {
        questions.filter {
            val exp = it.explanation
            exp != null && it.tracks.any { tr -> tr in learningTracks(track) } && it.imagePath == null &&
                StudyPolicy.usableRule(exp.rule + (exp.correction ?: "")) &&
                searchMatches(it.italian + (it.chinese ?: ""), keyword.value)
        }
    }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 20.dp, vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        if (!compact) {
            item { studyHeader(tab) }
            item { studyBackBar(onBack, tab) }
        } else {
            item { studyCompactHeader(tab) }
        }
        item { StudyToolsQueryField(keyword)(this) }
        if (tab.intValue == 2) {
            item { lessonListHeader() }
            // Lessons are re-ranked on each composition of this list, filtered by either title,
            // and capped at the first 12.
            val lessons = rankedLessons(learning, questions, track, snapshot).filter {
                searchMatches(it.titleZh + it.titleIt, keyword.value)
            }.take(12)
            items(lessons.size, key = { lessons[it].id }) { index -> StudyToolsLessonItem(lessons, openLesson, learning, questions, track, snapshot)(this, index) }
        } else {
            val quizQuestions = usableQuestions.filter {
                // Tab 0 keeps questions whose answer is true and whose Italian text contains a
                // digit. Other tabs keep questions that have comparisons. The !! cannot fail
                // because usableQuestions already dropped questions without an explanation.
                if (tab.intValue == 0) it.answer && it.italian.any(Char::isDigit)
                else it.explanation!!.comparisons.isNotEmpty()
            }
            item { StudyToolsTrackSummary(quizQuestions, track)(this) }
            items(quizQuestions.size, key = { quizQuestions[it].id }) { index -> StudyToolsQuestionItem(quizQuestions, track, tab)(this, index) }
            // The empty notice is placed after the summary, so the summary stays visible even with
            // zero questions.
            if (quizQuestions.isEmpty()) item { emptyQuizNotice() }
        }
    }
}

/** Quiz of up to five shuffled questions anchored to the lesson. */
@Composable
fun LessonQuiz(lesson: ProLesson, learning: ProLearningBundle, questions: List<ProQuestion>, track: ProTrack) {
    val context = LocalContext.current
    // Keyed on lesson id and track, so the shuffle and the cut to five stay fixed across
    // recompositions.
    val picked = remember(lesson.id, track) { lessonQuestions(lesson, learning, questions, track).shuffled().take(5) }
    val index = remember { mutableIntStateOf(0) }
    val selected = remember { mutableStateOf<Boolean?>(null) }
    val correct = remember { mutableIntStateOf(0) }
    val style = remember { mutableIntStateOf(2) }
    val showRule = remember { mutableStateOf(false) }
    val finished = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    // Scrolls back to the top each time the question index changes.
    LaunchedEffect(index.intValue) { listState.scrollToItem(0) }
    LazyColumn(Modifier.fillMaxSize().padding(20.dp), state = listState, verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // While index is below the pick count, the current question is shown. Once index reaches
        // the count, the results appear, and an empty pick shows the empty notice instead.
        if (index.intValue < picked.size) {
            val question = picked[index.intValue]
            item { quizProgressHeader(picked, index) }
            item { quizSpacer() }
            item { quizStyleRow(style) }
            question.imagePath?.let { item { quizImage(it) } }
            item { quizQuestionText(question) }
            item { quizTitleRow(question) }
            // Style 2 and style 1 each show one option block, so any other style value shows
            // neither.
            if (style.intValue == 2) item { quizOptionsTop(question) }
            if (style.intValue == 1) item { quizOptionsBottom(question) }
            item { quizAnswerButtons(showRule, selected) }
            item { quizFeedback(question, selected, showRule, correct) }
            // The explanation and the next button appear only after an answer has been selected.
            if (selected.value != null) {
                item { quizExplanation(question, track, selected) }
                item { quizNextButton(index, selected, showRule, style, picked) }
            }
        } else if (picked.isNotEmpty()) {
            item { quizResultHeader(picked, correct) }
            item { quizResultActions(context, track, lesson, picked, finished, correct) }
        } else {
            item { quizEmptyNotice() }
        }
    }
}

/** CAP-native 5-question lesson quiz. */
@Composable
fun CapLessonQuiz(lesson: ProLesson, learning: ProLearningBundle, catalog: ProCapCatalog?, track: ProTrack) {
    val context = LocalContext.current
    val account = LocalProAccount.current
    // The owner is null when the context is not a ProLearningContext.
    val learningOwner = (context as? ProLearningContext)?.owner
    // The round is rebuilt when the lesson, track or catalog changes. A null catalog yields a
    // round with no questions.
    val round = remember(lesson.id, track, catalog) { mutableStateOf(ProCapLessonQuizRound(lesson.id, catalog?.let { ProCapLessonBinding.questions(lesson, learning, it, track).shuffled().take(5) }.orEmpty())) }
    val choice = remember(lesson.id, track) { mutableStateOf<String?>(null) }
    val showRule = remember(lesson.id, track) { mutableStateOf(false) }
    val style = remember(lesson.id, track) { mutableIntStateOf(2) }
    val warning = remember(lesson.id, track) { mutableStateOf(false) }
    val published = remember(lesson.id, track) { mutableStateOf(false) }
    val speech = remember { mutableStateOf<TextToSpeech?>(null) }
    val voiceReady = remember { mutableStateOf(false) }
    // One speech engine exists per context. voiceReady becomes true only on a SUCCESS init status,
    // and the engine is shut down when the effect leaves composition.
    DisposableEffect(context) {
        val engine = TextToSpeech(context) { voiceReady.value = it == TextToSpeech.SUCCESS }
        speech.value = engine
        onDispose { engine.shutdown() }
    }
    val listState = rememberLazyListState()
    LaunchedEffect(round.value.index) { listState.scrollToItem(0) }
    LazyColumn(Modifier.fillMaxSize().padding(20.dp), state = listState, verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item { capQuizHeader(lesson) }
        // A null current question means the round is either completed or never had linked
        // questions, and the two branches below tell these apart.
        val question = round.value.current
        if (question != null) {
            val answer = round.value.answers[question.id]
            item { capQuizProgress(round) }
            item { capQuizSpacer() }
            item { capQuizStatus(style) }
            item { capQuizQuestion(question) }
            item { capQuizTitle(question) }
            items(question.options.size, key = { question.options[it].key }) { optionIndex -> capOptionRow(question.options[optionIndex], answer, question) }
            item { capQuizSpeak(context, question, speech, voiceReady) }
            if (style.intValue == 2) item { capQuizHintOff() }
            if (style.intValue == 1) item { capQuizHintOn(question) }
            item { capQuizFeedback(showRule, answer) }
            // Before an answer is recorded, the submit and skip controls are shown. Afterwards,
            // they are replaced by the answer detail and the next control.
            if (answer == null) {
                item { capQuizSubmit(question, choice) }
                item { capQuizSkip(choice, round, showRule) }
            } else {
                item { CapLessonQuizAnswerItem(answer, question) }
                item { CapLessonQuizNextItem(round, choice, showRule, style, speech) }
            }
        } else if (round.value.completed) {
            item { capQuizDoneHeader(round) }
            item { capQuizDoneActions(catalog, lesson, learning, track, warning, account, learningOwner, round, context, published) }
            if (published.value) item { capQuizDoneNotice() }
        } else {
            item(content = StudyToolsNoLinkedQuestions.lambda)
        }
    }
}

/** Judgment patterns: stats grouped by term and band, each opening its questions. */
@Composable
fun JudgmentPatterns(all: List<ProQuestion>, track: ProTrack, fullList: Boolean = true, back: () -> Unit) {
    val ctx = LocalContext.current
    // Patterns with fewer linked questions than this minimum, initially 5, are hidden. A stat with
    // 4 indices is not listed.
    val minRepsState = remember { mutableIntStateOf(5) }
    val minReps by minRepsState
    // Questions of the active track, deduplicated by id.
    val inTrack = remember(all, track) {
        val sel = learningTracks(track)
        all.filter { it.tracks.any { tr -> tr in sel } }.distinctBy { it.id }
    }
    // Stats are built in the background; a null result marks the load as failed.
    var stats by remember(inTrack, track) { mutableStateOf<List<JudgmentStat>>(emptyList()) }
    var loadFailed by remember(inTrack, track) { mutableStateOf(false) }
    var ready by remember(inTrack, track) { mutableStateOf(false) }
    // The effect restarts when the question list or track changes. The ready flag is set last, so
    // the loading row clears only after both the stats and the failure flag are in place.
    LaunchedEffect(inTrack, track) {
        val result = withContext(Dispatchers.Default) { judgmentResult(ctx, track, inTrack) }
        stats = result ?: emptyList()
        loadFailed = result == null
        ready = true
    }
    val bandState = remember { mutableIntStateOf(1) }
    val band by bandState
    val termState = remember { mutableStateOf("") }      // filter by term or meaning
    val term by termState
    val opened = remember(inTrack, track) { mutableStateOf<JudgmentStat?>(null) }
    // Keyed on the opened pattern, so opening another pattern resets the answer filter to 0.
    val ansFilterState = remember(opened.value) { mutableIntStateOf(0) } // 0全部 1是 2否
    val ansFilter by ansFilterState
    // Back first closes the opened pattern, otherwise leaves through the callback.
    BackHandler { if (opened.value != null) opened.value = null else back() }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 20.dp, vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        val cur = opened.value
        if (cur == null) {
            item { judgmentHeader(fullList, back, track) }
            item(content = StudyToolsWordStatsNote.lambda)
            item { judgmentBandPicker(bandState) }
            item { judgmentFilterRow(minRepsState) }
            item { with(JudgmentSearchField(termState)) { Content() } }
            item { with(JudgmentQuestionsCaption(inTrack)) { Content() } }
            // A pattern is listed when it is in the chosen band, reaches the minimum count, and
            // matches the search text in its term or meaning. An empty search matches every
            // pattern.
            val list = stats.filter {
                it.band == band && it.indices.size >= minReps &&
                    (term.isEmpty() || searchMatches(it.term + it.meaning, term))
            }
            if (!ready) item { judgmentLoading() }
            if (loadFailed) item { judgmentFailed() }
            if (ready && !loadFailed && list.isEmpty()) item { judgmentNoMatch() }
            if (ready && !loadFailed) item { with(JudgmentVisibleCaption(list)) { Content() } }
            items(list.size, key = { list[it].term }) { index -> judgmentStatRow(list[index], opened) }
        } else {
            item { JudgmentPatternsItem(cur, opened, track) }
            item { judgmentDetailInfo(cur) }
            item { judgmentAnswerFilter(ansFilterState) }
            // Indices point into inTrack, so they must come from this same deduplicated list.
            // Filter 1 keeps questions whose answer is true, and filter 2 keeps those whose answer
            // is false.
            val questions = cur.indices.map { inTrack[it] }.filter { ansFilter == 0 || it.answer == (ansFilter == 1) }
            // This item appears when the answer filter leaves no questions.
            if (questions.isEmpty()) item { JudgmentCardItem(cur, ansFilterState) }
            items(questions.size, key = { questions[it].id }) { index -> judgmentQuestionRow(questions[index], cur) }
        }
    }
}
