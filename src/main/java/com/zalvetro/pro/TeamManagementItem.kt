package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Lazy list item with the team management card: settings and notification buttons open their
// dialogs, leave and archive run on the screen's coroutine scope.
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
) : (LazyItemScope, Composer, Int) -> Unit {
    /**
     * The casts at the end hold because each group only ever stores the lambda built inside it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Skips only when bit 0x10 is set, bit 0x01 is clear and the composer allows skipping;
        // itemScope is never read, so no other bits matter.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -939332213, changed, -1,
                "com.zalvetro.pro.ProStudyTeamScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProStudyTeamScreen.kt:214)"
            )
        }
        // Owner only when the signed-in userID equals the team's ownerUserId exactly.
        val isOwner: Boolean = account.userID == team.ownerUserId

        // Each click handler is remembered in its own group, keyed like remember(...).
        composer.startReplaceGroup(1490550138)
        // Keyed on the state object itself: a new MutableState instance rebuilds the handler,
        // while value changes do not.
        val settingsChanged = composer.changed(showTeamSettings)
        var onSettings = composer.rememberedValue()
        if (settingsChanged || onSettings === Composer.Empty) {
            onSettings = { showTeamSettings.value = true }
            composer.updateRememberedValue(onSettings)
        }
        composer.endReplaceGroup()

        composer.startReplaceGroup(1490552546)
        val notificationsChanged = composer.changed(showNotificationSettings)
        var onNotifications = composer.rememberedValue()
        if (notificationsChanged || onNotifications === Composer.Empty) {
            onNotifications = { showNotificationSettings.value = true }
            composer.updateRememberedValue(onNotifications)
        }
        composer.endReplaceGroup()

        composer.startReplaceGroup(1490555276)
        // Uses `or`, not `||`, so every changed call runs and the composer reads the same slots on
        // each pass.
        val leaveChanged = composer.changedInstance(scope) or composer.changedInstance(service) or
            composer.changed(track)
        var onLeave = composer.rememberedValue()
        if (leaveChanged || onLeave === Composer.Empty) {
            onLeave = {
                scope.launch(block = LeaveTeamAction(service, track, dashboard, message))
                Unit
            }
            composer.updateRememberedValue(onLeave)
        }
        composer.endReplaceGroup()

        composer.startReplaceGroup(1490568302)
        val archiveChanged = composer.changedInstance(scope) or composer.changedInstance(service) or
            composer.changed(track)
        var onArchive = composer.rememberedValue()
        if (archiveChanged || onArchive === Composer.Empty) {
            onArchive = {
                scope.launch {
                    // Failures from archive are caught here, so they never reach the scope.
                    val result: Result<*> = runCatching
                    {service.archive()}
                    // On success the dashboard becomes a fresh one for the same track name with
                    // false.
                    if (result.isSuccess) {
                        dashboard.value = ProStudyTeamDashboard(track.name, false)
                    }
                    // A failure whose exception has no message sets message to null.
                    result.exceptionOrNull()?.let { message.value = it.message }
                }
                Unit
            }
            composer.updateRememberedValue(onArchive)
        }
        composer.endReplaceGroup()

        TeamManagementCard(
            isOwner = isOwner,
            onSettings = onSettings as () -> Unit,
            onNotifications = onNotifications as () -> Unit,
            onLeave = onLeave as () -> Unit,
            onArchive = onArchive as () -> Unit, composer, 0
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
