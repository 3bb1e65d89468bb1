/*
 * Orders leaderboard entries by score, from highest to lowest.
 */
package com.zalvetro.pro

internal class ChallengeResultsScoreComparator<T> : Comparator<ProStudyTeamLeaderboardEntry> {
    override fun compare(o1: ProStudyTeamLeaderboardEntry, o2: ProStudyTeamLeaderboardEntry): Int {
        // The arguments are swapped, so 90 sorts before 80.
        return compareValues(o2.score, o1.score)
    }

}
