/*
 * Ties an official question id to an optional lesson in one track, with optional type, answer,
 * option key, reference and source.
 */
package com.zalvetro.pro

data class ProQuestionLessonAnchor(
    val officialQuestionId: String,
    val lessonId: String?,
    val track: ProTrack,
    val questionType: String? = null,
    val officialAnswer: Boolean? = null,
    val correctOptionKey: String? = null,
    val stableQuestionRef: String? = null,
    val source: ProLessonQuestionSource? = null
)
