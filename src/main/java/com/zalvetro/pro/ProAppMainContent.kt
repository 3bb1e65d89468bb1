/*
 * Picks the app's root screen from caller-owned Compose state each time it composes. A mismatch
 * alert can sit on top of any screen. Below it, an open team invite wins over the goal picker,
 * which in turn wins over the tabbed scaffold. The callbacks handed to child screens write
 * straight into these shared states, so any change recomposes this content and can switch the
 * branch. Submissions from the invite entry go through ProAppStudySync, together with the
 * progress, the sync account and the progressRevision counter.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

// Root content of ProApp: the team invite dialog and screens, the learning goal picker, or the tabbed main scaffold.
@Suppress("LongParameterList")
internal class ProAppMainContent(
    private val teamInviteMismatch: MutableState<Boolean>,
    private val teamInviteAccount: MutableState<Boolean>,
    private val questions: List<ProQuestion>,
    private val teamInviteOpen: MutableState<Boolean>,
    private val notificationPractice: MutableState<ProReminderKind?>,
    private val progress: ProPracticeProgress,
    private val syncAccount: ProDirectAccount?,
    private val examProfiles: List<ProExamProfile>,
    private val track: MutableState<ProTrack>,
    private val progressRevision: MutableIntState,
    private val hasSelectedLearningGoal: MutableState<Boolean>,
    private val selectTrack: (ProTrack) -> Unit,
    private val examActive: MutableState<Boolean>,
    private val practiceActive: MutableState<Boolean>,
    private val featureActive: MutableState<Boolean>,
    private val tabs: List<Triple<String, ImageVector, Int>>,
    private val tab: MutableIntState,
    private val goalQuestions: List<ProQuestion>,
    private val goalLearning: ProLearningBundle,
    private val goalImages: List<ProLearningImage>,
    private val goalExams: List<ProExamProfile>,
    private val profileListState: LazyListState,
    private val notificationRevision: MutableIntState,
) : @Composable () -> Unit {
    /**
     * Reading each state's value here subscribes this composition to it, so the choice of screen
     * is made again whenever one of those states changes.
     */
    @Composable
    override fun invoke() {
        // This check stands apart from the chain below, so the alert overlays whichever screen is
        // current; dismissing it only clears its flag.
        if (teamInviteMismatch.value) {
            // The confirm button receives the same flag state that the dismiss handler clears.
            AlertDialog(
                onDismissRequest = { teamInviteMismatch.value = false },
                confirmButton = { ProAppTeamInviteMismatchConfirm(teamInviteMismatch)() },
                title = ProAppTexts.teamInviteMismatchTitle,
                text = ProAppTexts.teamInviteMismatchText,
            )
        }
        // An open team invite is shown even before a learning goal has been chosen, because this
        // check comes first.
        if (teamInviteOpen.value) {
            // The account flag swaps the invite entry for account management; going back clears
            // only that flag, so the entry appears again. Continuing to practice closes the invite
            // and sets notificationPractice to DAILY.
            if (teamInviteAccount.value) ProAccountManagement(onBack = { teamInviteAccount.value = false })
            else ProStudyTeamEntry(
                goal = track.value,
                questions = questions,
                onBack = { teamInviteOpen.value = false },
                onContinuePractice = {
                    teamInviteOpen.value = false
                    notificationPractice.value = ProReminderKind.DAILY
                },
                onOpenAccount = { teamInviteAccount.value = true },
                onSubmitted = ProAppStudySync(
                    progress = progress,
                    syncAccount = syncAccount,
                    questions = questions,
                    examProfiles = examProfiles,
                    progressRevision = progressRevision,
                )
            )
        } else if (!hasSelectedLearningGoal.value) Surface( // the goal picker, then the first-use onboarding
            color = MaterialTheme.colorScheme.background,
            contentColor = MaterialTheme.colorScheme.onBackground,
            content = { ProFirstStart(selectTrack) },
            modifier = Modifier.fillMaxSize(),
        )
        else Scaffold(
            bottomBar = { ProAppBottomBar(examActive, practiceActive, featureActive, tabs, tab)() },
            containerColor = appBackground,
            content = { ProAppContent(
                goalQuestions = goalQuestions,
                goalLearning = goalLearning,
                goalImages = goalImages,
                selectTrack = selectTrack,
                progress = progress,
                notificationPracticeState = notificationPractice,
                goalExams = goalExams,
                examActiveState = examActive,
                tabState = tab,
                profileListState = profileListState,
                trackState = track,
                notificationRevisionState = notificationRevision,
                progressRevisionState = progressRevision,
            )(it) },
        )
    }
}
