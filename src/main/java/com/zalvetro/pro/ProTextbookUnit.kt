/*
 * Immutable value joining one titled lesson to its list of sources.
 */
package com.zalvetro.pro

data class ProTextbookUnit(
    val id: String,
    val titleZh: String,
    val lesson: ProLesson,
    val sources: List<ProTextbookSource>
)
