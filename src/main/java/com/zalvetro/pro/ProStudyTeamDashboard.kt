/*
 * Bundles what a team dashboard shows, from the goal to notifications and preferences.
 */
package com.zalvetro.pro

/**
 * Only goal and hasTeam are required; the rest default to null, empty, zero or default
 * preferences.
 */
data class ProStudyTeamDashboard(
    val goal: String,
    val hasTeam: Boolean,
    val team: ProStudyTeamSummary? = null,
    val today: ProStudyTeamToday? = null,
    val members: List<ProStudyTeamMember> = emptyList(),
    val recentChallenges: List<ProStudyTeamChallengeSummary> = emptyList(),
    val unreadNotifications: Int = 0,
    val notifications: List<ProStudyTeamNotification> = emptyList(),
    val inviteCode: String? = null,
    val myPreferences: ProStudyTeamNotificationPreferences =
        ProStudyTeamNotificationPreferences(),
)
