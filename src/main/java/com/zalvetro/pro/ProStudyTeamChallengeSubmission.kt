/*
 * Carries a submitted attempt's score and whether its review is unlocked.
 */
package com.zalvetro.pro

data class ProStudyTeamChallengeSubmission(
    val score: Int,
    val reviewUnlocked: Boolean,
)
