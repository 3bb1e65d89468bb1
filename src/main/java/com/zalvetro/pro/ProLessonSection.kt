/*
 * Holds one lesson section: three required texts, plus an optional image path and source question
 * id.
 */
package com.zalvetro.pro

data class ProLessonSection(
    val headingZh: String,
    val bodyZh: String,
    val checkpointZh: String,
    val imagePath: String? = null,
    val sourceQuestionId: String? = null
)
