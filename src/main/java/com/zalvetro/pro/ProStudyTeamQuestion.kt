/*
 * One team question; options default to an empty list.
 */
package com.zalvetro.pro

data class ProStudyTeamQuestion(
    val id: String,
    val italianText: String,
    val signature: String,
    val options: List<ProCapOption> = emptyList()
)
