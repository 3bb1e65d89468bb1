/*
 * Immutable value tying one track and its display texts to an ordered list of units.
 */
package com.zalvetro.pro

data class ProTextbookChapter(
    val id: String,
    val track: ProTrack,
    val titleZh: String,
    val introZh: String,
    val checkpointZh: String,
    val orientationTitle: String,
    val units: List<ProTextbookUnit>
)
