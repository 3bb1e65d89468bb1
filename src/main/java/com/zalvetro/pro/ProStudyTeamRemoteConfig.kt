/*
 * Holds the daily targets a team may choose and their default, built for each goal by forGoal.
 */
package com.zalvetro.pro

data class ProStudyTeamRemoteConfig(
    val allowedDailyTargets: List<Int>,
    val defaultDailyTarget: Int,
    val challengesEnabled: Boolean = true
) {
    companion object {
        fun forGoal(goal: ProTrack): ProStudyTeamRemoteConfig {
            val targets = when (goal) {
                ProTrack.CAP_KB -> listOf(10, 20, 40)
                ProTrack.CQC_MERCI, ProTrack.CQC_PERSONE -> listOf(10, 70, 140)
                else -> listOf(10, 40, 80)
            }
            // The default is always the second target, e.g. 70 for either CQC track;
            // challengesEnabled keeps its true default.
            return ProStudyTeamRemoteConfig(
                allowedDailyTargets = targets,
                defaultDailyTarget = targets[1]
            )
        }
    }
}
