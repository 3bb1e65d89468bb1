/*
 * Lazy-list item for the team screen's top bar, titled with the goal's label and offering a
 * refresh action only when the dashboard says the user has a team.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.ProStudyTeamTopBarItem(
    onBack: () -> Unit,
    service: ProStudyTeamService,
    scope: CoroutineScope,
    goal: ProTrack,
    dashboard: MutableState<ProStudyTeamDashboard?>,
    loading: MutableState<Boolean>,
    message: MutableState<String?>,
) {
    val currentDashboard = dashboard.value
    // Refresh is only offered once the user belongs to a team
    val refresh = if (currentDashboard?.hasTeam == true) {
        // Keyed on service and scope only; the state holders are read when the lambda runs, so the
        // same lambda survives recompositions.
        remember(service, scope) {
            {
                refreshTeam(service, scope, loading, dashboard, message)
            }
        }
    } else null
    // A null refresh is passed while there is no dashboard or no team.
    TeamTopBar(onBack, refresh, "${goal.label} · 上岸小队")
}
