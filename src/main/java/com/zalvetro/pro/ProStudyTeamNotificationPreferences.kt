/*
 * Switches for team, reminder and challenge notifications, all enabled by default.
 */
package com.zalvetro.pro

data class ProStudyTeamNotificationPreferences(
    val teamEnabled: Boolean = true,
    val remindersEnabled: Boolean = true,
    val challengesEnabled: Boolean = true
)
