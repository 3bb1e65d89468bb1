/*
 * Holds one question: Italian text, optional Chinese text, explanation, image path and the tracks
 * it belongs to.
 */
package com.zalvetro.pro

data class ProQuestion(
    val id: String,
    val officialNumber: String,
    val tracks: List<ProTrack>,
    val italian: String,
    val chinese: String?,
    val explanation: ProExplanation?,
    val answer: Boolean,
    val sourceVersion: String,
    val imagePath: String?
)
