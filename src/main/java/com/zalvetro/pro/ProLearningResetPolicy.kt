package com.zalvetro.pro

object ProLearningResetPolicy {
    // The first key segment that names a track decides which goal the key belongs to.
    fun scoped(key: String, goal: String) = key.split('.', '|').firstOrNull { part ->
        ProTrack.entries.any { it.name == part }
    } == goal

    /**
     * cap_kb.v1 belongs only to CAP_KB; keys prefixed native. never count as progress.
     */
    fun progressKey(key: String, goal: String) = when (key) {
        "cap_kb.v1" -> goal == "CAP_KB"
        else -> !key.startsWith("native.") && scoped(key, goal)
    }

    /**
     * These are prefix matches, except snapshot, which must match exactly.
     */
    fun specialtyKey(key: String) = key.startsWith("progress") || key.startsWith("session") ||
        key.startsWith("mastered") || key == "snapshot"
}
