/*
 * Round-trips saved sentence-practice state through a JSON string; json() and decode share key
 * names, so changing one requires changing the other.
 */
package com.zalvetro.pro

import org.json.JSONArray
import org.json.JSONObject

data class ProSentenceSaved(
    val schemaVersion: Int = 1,
    val attempts: List<ProSentenceAttempt> = emptyList(),
    val session: ProSentenceSession? = null,
    val introSeen: Boolean = false,
) {
    fun json(): String = JSONObject()
        .put("schemaVersion", schemaVersion)
        .put("attempts", JSONArray(attempts.map { it.json() }))
        .put("session", session?.json() ?: JSONObject.NULL)
        .put("introSeen", introSeen)
        .toString()

    companion object {
        fun decode(raw: String): ProSentenceSaved {
            val json = JSONObject(raw)
            // Only version 1 is accepted; another value throws IllegalArgumentException, and a
            // missing key throws JSONException.
            require(json.getInt("schemaVersion") == 1)
            val attempts = json.getJSONArray("attempts").sentenceObjects(ProSentenceAttempt::decode)
            // Attempt tokens must be unique.
            require(attempts.map(ProSentenceAttempt::token).distinct().size == attempts.size)
            return ProSentenceSaved(
                attempts = attempts,
                session = json.optJSONObject("session")?.let(ProSentenceSession::decode),
                introSeen = json.getBoolean("introSeen"),
            )
        }
    }
}
