/*
 * Renders the app body for a given content padding, choosing one screen per recomposition. A
 * pending reminder wins first, then the CAP_KB track's own main screen, then a tab-indexed screen
 * set that differs with the account's active flag. The class only holds data lists and state
 * holders owned by the caller. Each branch receives callbacks that write back into those holders
 * (tab index, exam-active flag, reminder, progress revision). Screens report progress by
 * incrementing progressRevisionState, whose current value is passed back down as recordsRevision
 * so they re-read records.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier

/**
 * Implementing a composable function type lets an instance be passed wherever a padding-taking
 * composable content lambda is expected, without wrapping it.
 */
internal class ProAppContent(
    private val goalQuestions: List<ProQuestion>,
    private val goalLearning: ProLearningBundle?,
    private val goalImages: List<ProLearningImage>,
    private val selectTrack: (ProTrack) -> Unit,
    private val progress: ProPracticeProgress,
    private val notificationPracticeState: MutableState<ProReminderKind?>,
    private val goalExams: List<ProExamProfile>,
    private val examActiveState: MutableState<Boolean>,
    private val tabState: MutableIntState,
    private val profileListState: LazyListState,
    private val trackState: MutableState<ProTrack>,
    private val notificationRevisionState: MutableIntState,
    private val progressRevisionState: MutableIntState,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override operator fun invoke(padding: PaddingValues) {
        // Built once and shared by every branch, so all screens get the same insets.
        val pad = Modifier.padding(padding)
        // Reading these holders here subscribes this composition to them. The same snapshot drives
        // both the key below and the branch choice.
        val notificationPractice = notificationPracticeState.value
        val currentTrack = trackState.value
        // Content is recreated whenever the track or the notification revision changes.
        key(currentTrack, notificationRevisionState.value) {
            // A pending reminder takes priority over track and tab. onDismiss clears it, so the
            // next recomposition falls through to the tab-based branches.
            if (notificationPractice != null) {
                ProNotificationPracticeHost(
                    contentPadding = pad,
                    reminder = notificationPractice,
                    questions = goalQuestions,
                    learning = goalLearning,
                    images = goalImages,
                    track = currentTrack,
                    onSelectTrack = selectTrack,
                    progress = progress,
                    recordsRevision = progressRevisionState.value,
                    onProgressChanged = { progressRevisionState.value++ },
                    onDismiss = { notificationPracticeState.value = null },
                )
            } else if (currentTrack == ProTrack.CAP_KB && tabState.value in setOf(0, 1, 3)) {
                ProCapMainScreen(
                    contentPadding = pad,
                    selectedTab = tabState.value,
                    track = currentTrack,
                    onSelectTrack = selectTrack,
                    questions = goalQuestions,
                    learning = goalLearning,
                    images = goalImages,
                    exams = goalExams,
                    progress = progress,
                    recordsRevision = progressRevisionState.value,
                    onProgressChanged = { progressRevisionState.value++ },
                    onExamActiveChanged = { examActiveState.value = it },
                    onSelect = { tabState.value = it },
                )
            } else if (!LocalProAccount.current.active) {
                // Tab 1 has no case here, so it and any unexpected index land in else and show
                // BankScreen.
                when (tabState.value) {
                    // The study shortcut jumps to tab 3, the MockScreen tab, and search to the bank.
                    0 -> HomeScreen(pad, goalQuestions, goalLearning, goalImages, currentTrack, selectTrack, progress, progressRevisionState.value, { progressRevisionState.value++ }, onSelectTab = { tabState.value = it })
                    2 -> ProRecordsScreen(pad, currentTrack, selectTrack, progress, progressRevisionState.value)
                    // The trailing lambda sends the user back to tab 0.
                    3 -> MockScreen(pad, goalQuestions, goalImages, goalExams, currentTrack, selectTrack, progress, { progressRevisionState.value++ }, { examActiveState.value = it }) { tabState.value = 0 }
                    // profileListState comes from the caller rather than being remembered inside
                    // key, so the profile list's scroll position is not reset when the track or
                    // notification revision changes.
                    4 -> ProfileFeatureHost(pad, goalQuestions, goalLearning, goalImages, goalExams, currentTrack, selectTrack, progress, progressRevisionState.value, { examActiveState.value = it }, null, null, { tabState.value = it }, profileListState, { progressRevisionState.value++ })
                    else -> BankScreen(pad, goalQuestions, goalLearning, goalImages, currentTrack, selectTrack, progress, progressRevisionState.value, { progressRevisionState.value++ })
                }
            } else {
                // Unlike the inactive branch, every index other than 0 to 3, including 4 and
                // out-of-range values, shows ProfileFeatureHost.
                when (tabState.value) {
                    0 -> HomeScreen(pad, goalQuestions, goalLearning, goalImages, currentTrack, selectTrack, progress, progressRevisionState.value, { progressRevisionState.value++ }, { tabState.value = it })
                    1 -> BankScreen(pad, goalQuestions, goalLearning, goalImages, currentTrack, selectTrack, progress, progressRevisionState.value, { progressRevisionState.value++ })
                    2 -> ProRecordsScreen(pad, currentTrack, selectTrack, progress, progressRevisionState.value)
                    // As in the inactive branch, leaving the mock screen resets the tab to 0.
                    3 -> MockScreen(pad, goalQuestions, goalImages, goalExams, currentTrack, selectTrack, progress, { progressRevisionState.value++ }, { examActiveState.value = it }) { tabState.value = 0 }
                    else -> ProfileFeatureHost(pad, goalQuestions, goalLearning, goalImages, goalExams, currentTrack, selectTrack, progress, progressRevisionState.value, { examActiveState.value = it }, null, null, { tabState.value = it }, profileListState, { progressRevisionState.value++ })
                }
            }
        }
    }
}
