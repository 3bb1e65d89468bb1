/*
 * Holds one study day's snapshotted counts, its completions and an optional goal-reached time.
 */
package com.zalvetro.pro

data class ProStudyTeamToday(
    val studyDate: String,
    val memberCountSnapshot: Int,
    val requiredCompletedMembers: Int,
    val dailyTargetSnapshot: Int,
    val completedMembers: Int,
    val goalReachedAt: String?
)
