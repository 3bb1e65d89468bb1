/*
 * Holds one team member's question progress, completion state and reminder eligibility.
 */
package com.zalvetro.pro

data class ProStudyTeamMember(
    val userId: String,
    val displayName: String,
    val avatarSeed: String,
    val role: String,
    val uniqueQuestionCount: Int,
    val completed: Boolean,
    val canRemind: Boolean
)
