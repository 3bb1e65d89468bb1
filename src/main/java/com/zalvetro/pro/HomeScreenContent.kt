/*
 * Builds the scrolling home screen as one LazyColumn whose rows come from a single, ordered run of
 * item registrations. The class is itself a composable function: invoke remembers a LazyListScope
 * builder that forwards every constructor value to buildHomeItems, then gives that builder to
 * LazyColumn together with the shared homeScroll state. buildHomeItems adds rows top to bottom in
 * a fixed order. It mixes plain item calls with helper objects that add their own rows through a
 * Content extension on the list scope. State holders such as homeLessonId, showingLessons and
 * homeFeature are passed down to the rows, and the course callbacks write homeLessonId and
 * showingLessons when tapped.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/**
 * Holds everything the home rows need as constructor properties, so invoke takes no parameters and
 * can be used wherever a plain composable lambda is expected.
 */
internal class HomeScreenContent(
    private val homeScroll: LazyListState,
    private val matching: List<ProQuestion>,
    private val track: ProTrack,
    private val selectTrack: (ProTrack) -> Unit,
    private val account: ProDirectAccount,
    private val homeFeature: MutableState<String>,
    private val progress: ProPracticeProgress,
    private val accuracy: Int,
    private val readiness: Int,
    private val mascotEnabled: MutableState<Boolean>,
    private val openDaily: () -> Unit,
    private val homeLessonId: MutableState<String?>,
    private val showingLessons: MutableState<Boolean>,
    private val learning: ProLearningBundle,
    private val learningImages: List<ProLearningImage>,
    private val snapshot: ProPracticeSnapshot,
    private val examPasses: Int,
    private val daysToExam: Long?,
    private val openFeature: (String) -> Unit,
    private val openExam: () -> Unit,
    private val setDate: () -> Unit,
    private val totalAccuracy: Int,
    private val homeContext: Context,
    private val studyPrefs: SharedPreferences,
    private val examDate: MutableState<LocalDate?>,
    private val showTime: MutableState<Boolean>,
    private val studyMinutes: MutableIntState
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The builder lambda is recreated only when one of these keys compares unequal to its
        // previous value. Otherwise LazyColumn receives the same content instance across
        // recompositions.
        val value = remember(
            matching,
            track,
            selectTrack,
            account,
            homeFeature,
            progress,
            accuracy,
            readiness,
            mascotEnabled,
            homeScroll,
            openDaily,
            homeLessonId,
            showingLessons,
            learning,
            learningImages,
            snapshot,
            examPasses,
            daysToExam,
            openFeature,
            openExam,
            setDate,
            totalAccuracy,
            homeContext,
            studyPrefs,
            examDate
        ) {
            // Inside this lambda `this` is the LazyListScope, and it is passed on explicitly as
            // lazyColumn so buildHomeItems can register rows without being an extension itself.
            val content: LazyListScope.() -> Unit = {
                buildHomeItems(
                    account = account,
                    bundle = learning,
                    list = learningImages,
                    track = track,
                    snapshot = snapshot,
                    matching = matching,
                    selectTrack = selectTrack,
                    homeFeature = homeFeature,
                    progress = progress,
                    accuracy = accuracy,
                    readiness = readiness,
                    homeScroll = homeScroll,
                    openDaily = openDaily,
                    mascotEnabled = mascotEnabled,
                    homeLessonId = homeLessonId,
                    showingLessons = showingLessons,
                    examPasses = examPasses,
                    daysToExam = daysToExam,
                    openFeature = openFeature,
                    openExam = openExam,
                    setDate = setDate,
                    totalAccuracy = totalAccuracy,
                    context = homeContext,
                    examDate = examDate,
                    preferences = studyPrefs,
                    showTime = showTime,
                    studyMinutes = studyMinutes,
                    lazyColumn = this
                )
            }
            // The remember block returns the builder itself, not its result. The rows are only
            // added when LazyColumn runs it.
            content
        }

        // Horizontal padding is applied to the whole list, while top and bottom space go into
        // contentPadding, so the first and last rows can still scroll under the edges.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(appBackground)
                .padding(horizontal = 20.dp),
            state = homeScroll,
            contentPadding = PaddingValues(top = 10.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            content = value
        )
    }

    /**
     * Every key used here must stay unique across the whole list, including rows added by the
     * helper objects, because LazyColumn rejects duplicate keys. Stable keys also let the list
     * keep its scroll position when rows appear or disappear.
     */
    private fun buildHomeItems(
        account: ProDirectAccount,
        bundle: ProLearningBundle,
        list: List<ProLearningImage>,
        track: ProTrack,
        snapshot: ProPracticeSnapshot,
        matching: List<ProQuestion>,
        selectTrack: (ProTrack) -> Unit,
        homeFeature: MutableState<String>,
        progress: ProPracticeProgress,
        accuracy: Int,
        readiness: Int,
        homeScroll: LazyListState,
        openDaily: () -> Unit,
        mascotEnabled: MutableState<Boolean>,
        homeLessonId: MutableState<String?>,
        showingLessons: MutableState<Boolean>,
        examPasses: Int,
        daysToExam: Long?,
        openFeature: (String) -> Unit,
        openExam: () -> Unit,
        setDate: () -> Unit,
        totalAccuracy: Int,
        context: Context,
        examDate: MutableState<LocalDate?>,
        preferences: SharedPreferences,
        showTime: MutableState<Boolean>,
        studyMinutes: MutableIntState,
        lazyColumn: LazyListScope
    ) {
        lazyColumn.item(key = "header") {
            HomeHeaderContent(matching)
        }
        lazyColumn.item(key = "learning_goal") {
            learningGoal(track, selectTrack)
        }
        // The access row exists only for inactive accounts, so every later row shifts by one
        // position depending on account state. Their string keys keep their identity stable across
        // that shift.
        if (!account.active) {
            lazyColumn.item(key = "access") {
                with(HomeFeatureItem(homeFeature)) { invoke() }
            }
        }
        lazyColumn.item(key = "daily") {
            with(DailyCardItem(progress, track, accuracy, readiness, homeScroll, openDaily, mascotEnabled)) { invoke() }
        }
        lazyColumn.item(key = "easy_learn") {
            easyLearn(track, homeLessonId, showingLessons)
        }
        // The first callback opens the lesson list with no particular lesson chosen. The second
        // callback receives a course entry and opens the list on that entry's id.
        lazyColumn.proHomeCourses(
            bundle,
            list,
            track,
            snapshot.completedLessonIds,
            {
                // The id is cleared before the list is shown, so a lesson picked earlier is not
                // reopened when the general list is requested.
                homeLessonId.value = null
                showingLessons.value = true
            },
            {
                // The id is written before showingLessons flips, so the lessons view has the
                // chosen id once it appears.
                homeLessonId.value = it.id
                showingLessons.value = true
            }
        )
        // Progress and the wrong-answer count are read inside the item, so they are recomputed
        // whenever this row recomposes rather than when the list is rebuilt. wrong is simply the
        // number of ids in snapshot.wrongIds.
        lazyColumn.item(key = "today_tasks") {
            val completed = progress.dailyCompleted(track)
            val target = progress.dailyTarget(track)
            val wrong = snapshot.wrongIds.size
            // The wrong-answers callback is wrapped in remember(openFeature), so this row gets the
            // same lambda instance until openFeature itself changes. It always opens feature
            // "WRONG".
            ProHomeTaskCard(
                completed,
                target,
                wrong,
                examPasses,
                daysToExam,
                readiness,
                openDaily,
                remember(openFeature) { { openFeature("WRONG") } },
                openExam,
                setDate
            )
        }
        // The row uses fixed literal text and a fixed colour. A tap goes straight to openExam, the
        // same action the task card receives.
        lazyColumn.item(key = "weekly_exam") {
            val value = Color(0xFFC829DB)
            val title = "\u672c\u5468\u505a\u4e00\u6b21\u6a21\u62df\u8003"
            val subtitle = "\u5148\u9002\u5e94\u8282\u594f\uff0c\u4e0d\u8981\u7b49\u8003\u524d\u3002"
            ProHomeFeatureRow(
                icon = Icons.Rounded.Timer,
                tint = value,
                title = title,
                subtitle = subtitle,
                badge = "\u7b2c 3 \u5929\u6216 120 \u9898\u540e",
                onClick = openExam
            )
        }
        // These helpers register their own rows through the Content extension on LazyListScope
        // instead of being wrapped in a single item call here, so they decide their own keys and
        // how many rows they add.
        with(HomeReadinessItem(snapshot, totalAccuracy, examPasses, readiness, openFeature)) { lazyColumn.Content() }
        lazyColumn.item(key = "learning_tools_title") {
            learningToolsTitle()
        }
        with(HomeFeatureGridItem(snapshot, account, context, track, openFeature)) { lazyColumn.Content() }
        with(HomeStudyTitleRow(homeFeature, account)) { lazyColumn.Content() }
        with(HomeWeakLessonsItem(snapshot, bundle, track, openFeature)) { lazyColumn.Content() }
        with(HomeSprintGridItem(snapshot, openFeature)) { lazyColumn.Content() }
        with(HomeSprintVocabularyItem(account, openFeature)) { lazyColumn.Content() }
        // The item object is constructed and immediately invoked with the LazyItemScope receiver
        // of this row.
        lazyColumn.item(key = "pattern_rules", content = { ProPatternRulesItem(openFeature)(this) })
        lazyColumn.item(key = "sentence_breakdown") {
            ProHomeContrastSentence(onOpen = openFeature)
        }
        lazyColumn.item(key = "pro_content_tools", content = { FeatureGridItem(openFeature)(this) })
        lazyColumn.item(key = "pratica", content = { PreparationItem(track, openFeature)(this) })
        // The settings row gets both the examDate state and the preferences, so it can change the
        // exam date as well as the stored study settings.
        lazyColumn.item(key = "study_settings") {
            with(ExamDateItem(setDate, examDate, preferences, track, showTime, studyMinutes, daysToExam)) { invoke() }
        }
    }
}
