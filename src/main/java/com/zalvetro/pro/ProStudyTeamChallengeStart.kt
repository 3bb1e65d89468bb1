/*
 * Describes a started attempt: id, status, expiry, bank version and questions.
 */
package com.zalvetro.pro

data class ProStudyTeamChallengeStart(
    val attemptId: String,
    val status: String,
    val expiresAt: String,
    val questionBankVersion: String,
    val questions: List<ProStudyTeamChallengeQuestion>,
)
