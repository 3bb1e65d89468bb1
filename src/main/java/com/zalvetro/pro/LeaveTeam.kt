/*
 * Leaves the current team and, on success, replaces the dashboard with an empty one for the goal;
 * failures become the message.
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableState

internal suspend fun leaveTeam(
    service: ProStudyTeamService?,
    goal: ProTrack,
    dashboard: MutableState<ProStudyTeamDashboard?>,
    message: MutableState<String?>,
) {
    // A null service throws inside runCatching, so it is reported through the message like any
    // other failure.
    runCatching { service!!.leave() }
        .onSuccess { dashboard.value = ProStudyTeamDashboard(goal = goal.name, hasTeam = false) }
        .onFailure { message.value = it.message }
}
