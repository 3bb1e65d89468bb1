/*
 * Immutable view of one track's practice state built by ProPracticeProgress.snapshot; the
 * defaulted maps and set stay empty when a track, such as CAP_KB, supplies none.
 */
package com.zalvetro.pro

import org.json.JSONObject

data class ProPracticeSnapshot(
    val seenIds: Set<String>,
    val wrongIds: Set<String>,
    val favoriteIds: Set<String>,
    val completedLessonIds: Set<String>,
    val completedToday: Int,
    val reviews: Map<String, JSONObject> = emptyMap(),
    val reasons: Map<String, String> = emptyMap(),
    val quizResults: Map<String, JSONObject> = emptyMap(),
    val weakLessonIds: Set<String> = emptySet(),
)
