package com.zalvetro.pro

import androidx.compose.runtime.MutableState

// Creates the team, then closes the dialog and reloads the dashboard; a failure only sets the message.
internal suspend fun createProStudyTeam(
    service: ProStudyTeamService,
    name: String,
    target: Int,
    examDate: String?,
    showCreate: MutableState<Boolean>,
    dashboard: MutableState<ProStudyTeamDashboard?>,
    message: MutableState<String?>,
    loading: MutableState<Boolean>
) {
    // Failures inside create are caught and reported, so the code after this chain still runs.
    runCatching {
        service.create(name, target, examDate, null)
    }.onSuccess {
        // The dialog closes before the dashboard reload starts.
        showCreate.value = false
        runCatching { service.dashboard() }
            .onSuccess { dashboard.value = it }
            .onFailure { error -> message.value = error.message }
    }.onFailure { error ->
        message.value = error.message
    }
    loading.value = false
}
