/*
 * Holds one study team's settings, streak counts and member count as immutable values.
 */
package com.zalvetro.pro

data class ProStudyTeamSummary(
    val id: String,
    val name: String,
    val ownerUserId: String,
    val dailyTarget: Int,
    val examDate: String?,
    val currentStreak: Int,
    val bestStreak: Int,
    val memberCount: Int
)
