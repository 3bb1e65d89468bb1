/*
 * Lazy-list item that shows the invite card with the dashboard's invite code, the team's name and
 * the goal.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ProStudyTeamInviteItem(
    value: ProStudyTeamDashboard,
    team: ProStudyTeamSummary,
    goal: ProTrack,
) {
    InviteCard(value.inviteCode, team.name, goal)
}
