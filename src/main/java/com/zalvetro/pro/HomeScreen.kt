/*
 * Builds the home tab from the practice progress and two preference files. It keeps the open
 * feature, the chosen lesson and the lessons flag as state keyed by the track, so switching the
 * goal resets them. openFeature either switches tabs or sets homeFeature. While homeFeature or the
 * lessons flag names a profile feature route, ProfileFeatureHost takes the place of the home list.
 * Otherwise every value and state holder goes to HomeScreenContent, which lays out the scrolling
 * list.
 */
package com.zalvetro.pro

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * Tab 0, the home page (HomeScreenContent): header, goal, daily card, lessons, tasks, readiness and the
 * learning tools. Each tile hands its route to openFeature.
 */
@Composable
fun HomeScreen(
    modifier: Modifier,
    questions: List<ProQuestion>,
    learning: ProLearningBundle?,
    images: List<ProLearningImage>,
    track: ProTrack,
    selectTrack: (ProTrack) -> Unit,
    progress: ProPracticeProgress,
    recordsRevision: Int,
    onProgressChanged: () -> Unit,
    onSelectTab: (Int) -> Unit,
) {
    val context = LocalContext.current
    val account = LocalProAccount.current
    val homeScroll = rememberLazyListState()
    val studyPrefs = remember(context) { context.getSharedPreferences("pro_study_plan", Context.MODE_PRIVATE) }
    val onboarding = remember(context) { context.getSharedPreferences("pro_onboarding", Context.MODE_PRIVATE) }
    // These three are keyed by track, so picking another goal drops any open feature or lesson and
    // returns to the home list.
    val homeFeature = remember(track) { mutableStateOf("") }
    val homeLessonId = remember(track) { mutableStateOf<String?>(null) }
    val showingLessons = remember(track) { mutableStateOf(false) }
    // Read once when first composed and not keyed, so a later change to the stored flag is not
    // picked up until this screen is composed again.
    val mascotEnabled = remember { mutableStateOf(onboarding.getBoolean("mascot_enabled", true)) }
    val showTime = remember { mutableStateOf(false) }
    val studyMinutes = remember { mutableIntStateOf(studyPrefs.getInt("minutes", 20)) }
    val today = LocalDate.now()
    // A missing or unparsable stored date becomes null instead of throwing, because runCatching
    // swallows the parse error.
    val savedExamDate = studyPrefs.getString("exam_date.${track.name}", null)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
    // The stored date only seeds the state when the track changes; after that, setDate updates the
    // state and the preference together.
    val examDate = remember(track) { mutableStateOf(savedExamDate) }
    // This goes negative once the date has passed, e.g. an exam on the 10th seen on the 12th gives
    // -2. It is null when no date is set.
    val daysToExam = examDate.value?.let { ChronoUnit.DAYS.between(today, it) }
    // recordsRevision is a key, so these cached values are recomputed only when the caller bumps
    // it after records change, or when the track or questions change.
    val snapshot = remember(track, recordsRevision) { progress.snapshot(track) }
    val stats = remember(track, recordsRevision, questions) { progress.readinessStats(track, questions) }
    val totalAccuracy = remember(track, recordsRevision) { progress.profileAnswerStats(track).accuracy }
    // The picker opens on the saved date, or 30 days ahead when there is none. DatePickerDialog
    // counts months from zero, so March goes in as 2 and comes back as 2 + 1 = 3.
    val setDate = {
        val base = examDate.value ?: today.plusDays(30)
        DatePickerDialog(context, { _, year, month, day ->
            val picked = LocalDate.of(year, month + 1, day)
            examDate.value = picked
            studyPrefs.edit().putString("exam_date.${track.name}", picked.toString()).apply()
        }, base.year, base.monthValue - 1, base.dayOfMonth).show()
    }
    // The feature router: the tab of a tab route (the mock exam, the bank's search), or the screen the
    // profile's feature host joins for the route (homeFeature).
    val openFeature: (String) -> Unit = { route ->
        val tab = ProfileTabRoutes[route]
        if (tab != null) onSelectTab(tab) else if (opensProfileFeature(route, progress, track, questions)) homeFeature.value = route
    }
    // A lesson row or the lessons card opens the lessons (showingLessons), at the chosen lesson (homeLessonId).
    val shownFeature = if (showingLessons.value) "lessons" else homeFeature.value
    // The early return below means the home list is not composed while a feature is open; onClose
    // clears both flags, so the next recomposition shows the list again.
    if (isProfileFeatureRoute(shownFeature)) {
        // Loaded once per context and track, keeping only profiles that match the current track.
        val exams = remember(context, track) { ProContentLoader.loadExamProfiles(context, "exam-profiles.v1.json").filter { it.matches(track) } }
        ProfileFeatureHost(
            modifier, questions, learning, images, exams, track, selectTrack, progress, recordsRevision, {}, shownFeature,
            onClose = { homeFeature.value = ""; showingLessons.value = false }, onSelectTab = onSelectTab, rememberLazyListState(), onProgressChanged,
            initialLessonId = homeLessonId.value,
        )
        return
    }
    Box(modifier) {
        // HomeScreenContent is a composable function object, so it is built with the current
        // values and invoked at once.
        HomeScreenContent(
            homeScroll = homeScroll,
            matching = questions,
            track = track,
            selectTrack = selectTrack,
            account = account,
            homeFeature = homeFeature,
            progress = progress,
            accuracy = stats.accuracy(stats.recent),
            readiness = stats.accuracy(stats.strict),
            mascotEnabled = mascotEnabled,
            openDaily = { openFeature("DAILY") },
            homeLessonId = homeLessonId,
            showingLessons = showingLessons,
            learning = learning ?: ProLearningBundle(emptyList(), emptyList()),
            learningImages = images,
            snapshot = snapshot,
            examPasses = stats.examPasses,
            daysToExam = daysToExam,
            openFeature = openFeature,
            openExam = { onSelectTab(3) },
            setDate = setDate,
            totalAccuracy = totalAccuracy,
            homeContext = context,
            studyPrefs = studyPrefs,
            examDate = examDate,
            showTime = showTime,
            studyMinutes = studyMinutes,
        )()
    }
}
