/*
 * Saves the three notification switches and, once that succeeds, closes the settings dialog and
 * reloads the dashboard; any failure is shown as a message.
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableState

internal suspend fun saveNotificationSettings(
    service: ProStudyTeamService,
    team: Boolean,
    reminders: Boolean,
    challenges: Boolean,
    showNotificationSettings: MutableState<Boolean>,
    dashboard: MutableState<ProStudyTeamDashboard?>,
    message: MutableState<String?>,
) {
    runCatching {
        service.updateNotificationSettings(
            team = team,
            reminders = reminders,
            challenges = challenges,
        )
    }.onSuccess {
        // The dialog stays open if the update fails, so the user's choices are not lost.
        showNotificationSettings.value = false
        // The reload may fail after a successful save, leaving the dialog closed but reporting the
        // error.
        runCatching { service.dashboard() }
            .onSuccess { dashboard.value = it }
            .onFailure { message.value = it.message }
    }.onFailure { message.value = it.message }
}
