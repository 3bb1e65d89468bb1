/*
 * Groups four nullable fields describing a question's source and its Italian excerpt.
 */
package com.zalvetro.pro

data class ProLessonQuestionSource(
    val key: String?,
    val version: String?,
    val excerptIt: String?,
    val excerptSha256: String?
)
