/*
 * Summarises one challenge, its completion count against participants, and myStatus.
 */
package com.zalvetro.pro

data class ProStudyTeamChallengeSummary(
    val id: String,
    val createdBy: String,
    val status: String,
    val expiresAt: String,
    val completedCount: Int,
    val participantCount: Int,
    val myStatus: String,
)
