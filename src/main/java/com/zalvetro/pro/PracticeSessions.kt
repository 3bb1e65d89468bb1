/*
 * Builds versioned storage keys for practice sessions, picks a question's saved answer, and copies
 * pre-v2 values to versioned keys.
 */
package com.zalvetro.pro

import org.json.JSONArray

/**
 * "Daily" in any case gives "daily"; "WRONG" gives "mode:wrong".
 */
internal fun practiceSessionId(mode: String): String =
    if (mode.equals("daily", ignoreCase = true)) "daily" else "mode:${mode.lowercase()}"

/**
 * For example, ("practice", "b", "daily") gives "practice.v2.b.daily".
 */
internal fun practiceSessionKey(kind: String, goal: String, session: String): String =
    "$kind.v2.$goal.$session"

internal fun practiceCheckpointAnswer(
    outcomes: JSONArray,
    questionId: String,
    checkpointAnswer: Boolean?,
): Boolean? {
    val answered = (0 until outcomes.length()).any {
        outcomes.optJSONObject(it)?.optString("id") == questionId
    }
    // A recorded outcome for the question takes precedence over the checkpoint answer.
    if (!answered) return checkpointAnswer
    return practiceAnswerFromOutcomes(outcomes, questionId)
}

internal fun legacyPracticeSessionCopies(
    values: Map<String, Any?>,
    goal: String,
): Map<String, Any?> {
    val migrationKey = "practice_migrated.v2.$goal"
    // Returns only entries to write. Each "kind.goal" value goes to its "legacy" key unless that
    // key exists, and the marker stops later runs.
    if (values[migrationKey] == true || values["practice.$goal"] !is String) return emptyMap()
    return buildMap {
        listOf("practice", "practice_outcomes", "practice_help").forEach { kind ->
            val key = practiceSessionKey(kind, goal, "legacy")
            values["$kind.$goal"]?.takeUnless { values.containsKey(key) }?.let { put(key, it) }
        }
        put(migrationKey, true)
    }
}
