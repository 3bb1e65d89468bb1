/*
 * Saves the team name, target and exam date (or clears the date), then closes the settings dialog
 * and reloads the dashboard; failures go to the message and loading is always reset at the end.
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableState

internal suspend fun saveTeamSettings(
    service: ProStudyTeamService,
    name: String,
    target: Int,
    date: String?,
    clearDate: Boolean,
    showTeamSettings: MutableState<Boolean>,
    dashboard: MutableState<ProStudyTeamDashboard?>,
    message: MutableState<String?>,
    loading: MutableState<Boolean>,
) {
    runCatching {
        service.updateSettings(
            name = name,
            target = target,
            examDate = date,
            clearExamDate = clearDate,
        )
    }.onSuccess {
        // Closed only after a successful update; on failure the dialog stays open.
        showTeamSettings.value = false
        runCatching { service.dashboard() }
            .onSuccess { dashboard.value = it }
            .onFailure { message.value = it.message }
    }.onFailure { message.value = it.message }
    // Reached on every path because runCatching captures all exceptions, so loading is cleared
    // after success or failure.
    loading.value = false
}
