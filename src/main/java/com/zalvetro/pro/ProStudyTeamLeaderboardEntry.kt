/*
 * One leaderboard row: a user's display details and integer score.
 */
package com.zalvetro.pro

data class ProStudyTeamLeaderboardEntry(
    val userId: String,
    val displayName: String,
    val avatarSeed: String,
    val score: Int,
)
