package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Lazy list item with the team management card: settings and notification buttons open their
// dialogs, leave, archive and invite rotation run on the screen's coroutine scope.
internal class TeamManagementItem(
    private val account: ProDirectAccount,
    private val team: ProStudyTeamSummary,
    private val showTeamSettings: MutableState<Boolean>,
    private val showNotificationSettings: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val service: ProStudyTeamService,
    private val track: ProTrack,
    private val dashboard: MutableState<ProStudyTeamDashboard?>,
    private val message: MutableState<String?>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Owner only when the signed-in userID equals the team's ownerUserId exactly.
        val isOwner: Boolean = account.userID == team.ownerUserId
        // Keyed on the state object itself: a new MutableState instance rebuilds the handler,
        // while value changes do not.
        val onSettings = remember(showTeamSettings) { { showTeamSettings.value = true } }
        val onNotifications = remember(showNotificationSettings) { { showNotificationSettings.value = true } }
        val onLeave = remember(scope, service, track) {
            {
                scope.launch(block = LeaveTeamAction(service, track, dashboard, message))
                Unit
            }
        }
        val onArchive = remember(scope, service, track) {
            {
                scope.launch {
                    // Failures from archive are caught here, so they never reach the scope.
                    val result = runCatching { service.archive() }
                    // On success the dashboard becomes a teamless one for the same track.
                    if (result.isSuccess) {
                        dashboard.value = ProStudyTeamDashboard(track.name, false)
                    }
                    // A failure whose exception has no message sets message to null.
                    result.exceptionOrNull()?.let { message.value = it.message }
                }
                Unit
            }
        }
        // A new code replaces the old one in the dashboard; links with the old code stop working.
        val onRotate = remember(scope, service) {
            {
                scope.launch {
                    runCatching { service.rotateInvite() }
                        .onSuccess { code ->
                            if (code.isNotBlank()) dashboard.value = dashboard.value?.copy(inviteCode = code)
                            message.value = "邀请码已更新"
                        }
                        .onFailure { message.value = it.message }
                }
                Unit
            }
        }
        TeamManagementCard(
            isOwner = isOwner,
            onSettings = onSettings,
            onNotifications = onNotifications,
            onLeave = onLeave,
            onArchive = onArchive,
            onRotate = onRotate,
        )
    }
}
