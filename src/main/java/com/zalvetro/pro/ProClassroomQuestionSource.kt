package com.zalvetro.pro

/** Testo e itinerari ufficiali necessari per legare una correzione a una domanda reale. */
data class ProClassroomQuestionSource(
    val id: String,
    val italian: String,
    val sourceVersion: String,
    val trackCodes: List<String>,
    val answer: Boolean,
)
