package com.zalvetro.pro

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

// Routes of the profile and home that switch to another tab; search opens the bank with its search field.
internal val ProfileTabRoutes = mapOf("categories" to 1, "search" to 1, "records" to 2, "mock" to 3)

// Routes whose screens are joined here, practice modes by their names in either case.
internal fun isProfileFeatureRoute(route: String): Boolean =
    route in setOf("exam_history", "readiness", "sprint", "quick_look", "pass_bible", "smart_mistakes", "wrong_radar", "vehicle",
        "lessons", "weak_lessons", "number_rules", "comparisons", "traps", "directions", "driving_guide", "preparation", "gallery",
        "basicKeywordQuiz", "keywords", "vocabulary", "saved_words", "account", "membership", "sentence_breakdown", "contrast_pairs",
        "settings", "support_feedback", "question_feedback", "about", "sources", "privacy", "attribution", "study_team", "aiTeacher") || routeMode(route) != null

/** Whether the route opens a screen here: a joined one, or a practice mode that finds questions for this goal. */
internal fun opensProfileFeature(route: String, progress: ProPracticeProgress, track: ProTrack, questions: List<ProQuestion>): Boolean =
    isProfileFeatureRoute(route) && (routeMode(route) == null || routePractice(route, progress, track, questions) != null)

private fun routeMode(route: String): PracticeMode? = PracticeMode.entries.firstOrNull { it.name == route.uppercase() }

// The questions of these ids, in their order, as one practice round (keyword, pattern and saved-word screens).
private fun idsPractice(ids: List<String>, sessionId: String, title: String, questions: List<ProQuestion>): ProOpenPractice? =
    questions.associateBy { it.id }.let { byId -> ids.mapNotNull(byId::get) }.takeIf { it.isNotEmpty() }?.let { ProOpenPractice(PracticeMode.SEQUENTIAL, it, sessionId, title) }

private fun routePractice(route: String, progress: ProPracticeProgress, track: ProTrack, questions: List<ProQuestion>): ProOpenPractice? =
    routeMode(route)?.let { modePractice(progress, it, track, questions) }

/** A smart-mistake group's questions, while each still has the signature it was chosen with. */
private fun subsetPractice(request: ProSubsetPracticeRequest, track: ProTrack, questions: List<ProQuestion>): ProOpenPractice? {
    val byId = ProGoalContent.questions(questions, track).associateBy { it.id }
    if (!request.matches(track, byId.mapValues { it.value.mistakeSignature() })) return null
    return ProOpenPractice(PracticeMode.ROUTE, request.questionIDs.map(byId::getValue), request.sessionKey, request.title)
}


/**
 * Tab 4: the profile page, and the screen of the feature a card or row opens (onFeature). Back
 * returns from a feature to the profile page.
 */
@Composable
fun ProfileFeatureHost(
    modifier: Modifier,
    questions: List<ProQuestion>,
    learning: ProLearningBundle?,
    images: List<ProLearningImage>,
    exams: List<ProExamProfile>,
    track: ProTrack,
    selectTrack: (ProTrack) -> Unit,
    progress: ProPracticeProgress,
    recordsRevision: Int,
    onExamActiveChanged: (Boolean) -> Unit,
    initialFeature: String?,
    onClose: (() -> Unit)?,
    onSelectTab: (Int) -> Unit,
    listState: LazyListState,
    onProgressChanged: () -> Unit,
    initialLessonId: String? = null,
) {
    val account = LocalProAccount.current
    val context = LocalContext.current
    // A practice mode route opens its practice, when the mode finds questions for this goal.
    var practice by remember(track) { mutableStateOf(initialFeature?.let { routePractice(it, progress, track, questions) }) }
    var feature by rememberSaveable { mutableStateOf(initialFeature?.takeIf { routeMode(it) == null }) }
    // The screens that opened the current feature (settings, or a feature), the last one returned to first.
    var parents by rememberSaveable { mutableStateOf(emptyList<String>()) }
    var lessonId by rememberSaveable { mutableStateOf(initialLessonId) }
    val back = {
        // A practice that a feature opened returns to the feature.
        if (practice != null && feature != null) {
            practice = null
        } else if (parents.isNotEmpty()) {
            feature = parents.last()
            parents = parents.dropLast(1)
        } else {
            feature = null
            practice = null
            lessonId = null
            onClose?.invoke()
        }
        Unit
    }
    BackHandler(enabled = feature != null || practice != null, onBack = back)
    // An open feature or practice fills the window: the bottom bar hides meanwhile.
    val setFeatureVisible = LocalProFeatureVisibility.current
    val opened = feature != null || practice != null
    DisposableEffect(opened) {
        setFeatureVisible(opened)
        onDispose { setFeatureVisible(false) }
    }
    val onFeature: (String) -> Unit = { route ->
        ProfileTabRoutes[route]?.let(onSelectTab)
        if (routeMode(route) != null) routePractice(route, progress, track, questions)?.let { practice = it }
        else if (isProfileFeatureRoute(route)) feature = route
    }
    // A screen's route to a tab leaves the screen first; a feature it opens returns to it.
    val open: (String) -> Unit = { route ->
        if (route in ProfileTabRoutes) back() else if (isProfileFeatureRoute(route) && routeMode(route) == null) feature?.let { parents = parents + it }
        onFeature(route)
    }
    val goalLearning = learning ?: ProLearningBundle(emptyList(), emptyList())
    val openLesson: (String) -> Unit = { id -> lessonId = id; feature = "lessons"; practice = null }
    practice?.let {
        // The question's knowledge point opens its lesson.
        CompositionLocalProvider(LocalProOpenLesson provides openLesson) {
            ProPracticeSessionScreen(modifier, it.title, it.mode, it.sessionId, it.questions, track, progress, learning, images, onProgressChanged, back, pool = questions, onOpenPractice = { next -> practice = next })
        }
        return
    }
    when (feature) {
        "exam_history" -> ProExamHistoryScreen(progress, track, questions, back)
        "readiness" -> ProNoChineseReadinessScreen(progress.readinessStats(track, questions), account.active, onBack = back, onUnlock = { open("membership") })
        "sprint" -> ProSprintPlanEntry(questions, goalLearning, exams, track, progress, recordsRevision, { open("DAILY") }, { open("WRONG") }, { open("NO_CHINESE") }, { open("mock") }, { open("smart_mistakes") }, { open("keywords") }, { open("quick_look") }, { open("pass_bible") }, back)
        "quick_look" -> ProPreExamQuickLookScreen(track, onBack = back, onOpen = open)
        "settings" -> ProProfileSettingsScreen(modifier, questions, track, selectTrack, progress, onProgressChanged, { route -> if (isProfileFeatureRoute(route) && routeMode(route) == null) parents = parents + "settings"; onFeature(route) }, back)
        in proSupportRoutes -> Box(modifier) { ProSupportPage(feature.orEmpty(), track, back) }
        "pass_bible" -> ProPassBibleScreen(goalLearning, track, expanded = account.active, onOpenMembership = { open("membership") }, onBack = back)
        "smart_mistakes", "wrong_radar" -> ProSmartMistakeEntry(track, questions, progress, recordsRevision, feature == "wrong_radar", listState, back, { open("wrong_radar") }, { request -> subsetPractice(request, track, questions)?.let { practice = it } })
        // The library is for members; others meet the membership page.
        "vehicle" -> LaunchedEffect(Unit) { if (account.active) { back(); VehicleLibrary.open(context, track) } else onFeature("membership") }
        // Back from a lesson's practice reopens the lesson.
        "lessons" -> ProEasyLearnScreen(questions, goalLearning, images, track, progress, account.active, lessonId, { lesson, next -> lessonId = lesson; practice = next }, { open("membership") }, back)
        "number_rules", "comparisons", "weak_lessons", "traps" -> StudyTools(questions, goalLearning, track, remember(track, recordsRevision) { progress.snapshot(track) },
            initialTab = listOf("number_rules", "comparisons", "weak_lessons", "traps").indexOf(feature), onBack = back, openLesson = { lessonId = it.id; feature = "lessons" })
        "directions" -> ProDirectionTrainingScreen(track, progress, recordsRevision, onProgressChanged, back)
        "driving_guide" -> ProDrivingSchoolGuideScreen(track, account, back)
        "preparation" -> ProPreparationScreen(track, back)
        "gallery" -> ProGalleryScreen(images, track, back)
        "basicKeywordQuiz" -> ProKeywordStudyEntry(questions, track, rememberLazyListState(), remember(track) { ProKeywordStudyState() }, back) { practice = idsPractice(it.questionIDs, it.sessionKey, it.title, questions) ?: practice }
        "keywords" -> ProVerifiedPatternStudy(questions, track, remember(track) { ProPatternStudyState() }, back) { practice = idsPractice(it.questionIDs, it.sessionKey, it.title, questions) ?: practice }
        "vocabulary" -> ProVocabularyFlashEntry(track, questions, progress, back)
        "saved_words" -> ProSavedWordsScreen(track, questions, back, { id -> practice = idsPractice(listOf(id), "saved_word:$id", "收藏单词原题", questions) ?: practice }) {
            // A CAP question of the word training opens for practice on the CAP bank tab.
            proCapQuestionRequest.value = it.id
            onSelectTab(1)
        }
        // Members ask the AI teacher without a question; others meet the teacher's notice.
        "aiTeacher" -> if (account.active) ProQuestionTeacherScreen(onClose = back, subject = null, track = track) else ProQuestionTeacherPaywall(back)
        "account" -> Box(modifier) { ProAccountManagement(onBack = back) }
        "membership" -> Box(modifier) { ProDirectMembership(onBack = back) }
        "sentence_breakdown" -> ProSentenceScreen(questions, track, back)
        "contrast_pairs" -> CompositionLocalProvider(LocalProOpenLesson provides openLesson) { ProContrastStudyHost(questions, track, back) }
        "study_team" -> Box(modifier) {
            ProStudyTeamEntry(track, questions, back, { open("DAILY") }, { open("account") }) {
                if (account.signedIn) progress.synchronize(account, questions, exams)
                onProgressChanged()
            }
        }
        else -> {
            val snapshot = remember(track, recordsRevision) { progress.snapshot(track) }
            val history = remember(track, recordsRevision) { progress.mockHistory(track) }
            val answerStats = remember(track, recordsRevision) { progress.profileAnswerStats(track) }
            ProProfileScreen(
                modifier = modifier,
                listState = listState,
                track = track,
                isActive = account.signedIn,
                isMember = account.active,
                expiry = account.expires,
                snapshot = snapshot,
                history = history,
                count = history.size,
                answerStats = answerStats,
                onFeature = onFeature,
                // The support card's rating and contact entries are still being prepared (its labels
                // say so).
                onContact = {},
                onReview = {},
                offset = progress.dailyCompleted(track),
                dailyTarget = progress.dailyTarget(track),
            )
        }
    }
}
