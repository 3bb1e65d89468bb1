/*
 * Bundles sprint progress, exam data and two display description strings.
 */
package com.zalvetro.pro

data class ProSprintState(
    val progress: ProSprintMetrics,
    val exams: ProSprintExams,
    val examDescription: String,
    val learningDescription: String
)
