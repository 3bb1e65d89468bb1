/*
 * Identifies one challenge question by id, position and signature string.
 */
package com.zalvetro.pro

data class ProStudyTeamChallengeQuestion(
    val questionId: String,
    val position: Int,
    val signature: String
)
