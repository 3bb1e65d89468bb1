package com.zalvetro.pro

import androidx.compose.runtime.MutableState

// Joins the team by code, then consumes the pending invite, closes the dialog and reloads the dashboard.
internal suspend fun joinProStudyTeam(
    service: ProStudyTeamService,
    code: String,
    onPendingInviteConsumed: () -> Unit,
    showJoin: MutableState<Boolean>,
    dashboard: MutableState<ProStudyTeamDashboard?>,
    message: MutableState<String?>,
    loading: MutableState<Boolean>
) {
    runCatching {
        service.join(code, null)
    }.onSuccess {
        // The pending invite is consumed only after the join succeeds, so a failed join keeps it
        // for a retry.
        onPendingInviteConsumed()
        showJoin.value = false
        runCatching { service.dashboard() }
            .onSuccess { dashboard.value = it }
            .onFailure { error -> message.value = error.message }
    }.onFailure { error ->
        message.value = error.message
    }
    // Cleared whether the join succeeded or failed.
    loading.value = false
}
