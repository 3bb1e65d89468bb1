/*
 * One reviewed question: its correct answer, team miss count and own result.
 */
package com.zalvetro.pro

data class ProStudyTeamReviewEntry(
    val questionId: String,
    val correctAnswer: ProStudyTeamAnswer,
    val teamWrongCount: Int,
    val iWasWrong: Boolean
)
