/*
 * Represents a per-goal reset point made of a UUID id and an ISO instant, with validation,
 * ordering between markers, JSON round-tripping and an event filter. decode yields null for any
 * unparseable or invalid input, so bad stored data reads as no marker.
 */
package com.zalvetro.pro

import java.time.Instant
import java.util.Locale
import java.util.UUID
import org.json.JSONObject

data class ProLearningResetMarker(val id: String, val at: String, val goal: String) {
    val valid: Boolean
        get() = runCatching {
            // The id must already be canonical lowercase; an uppercase UUID parses but fails this
            // comparison.
            UUID.fromString(id).toString() == id.lowercase(Locale.ROOT) &&
                Instant.parse(at) != null &&
                selectableLearningGoals.any { it.name == goal }
        }.getOrDefault(false)

    /**
     * Later instant wins, and equal instants fall back to comparing id strings, so one marker
     * always prevails.
     */
    fun newer(old: ProLearningResetMarker?) = valid && (
        old == null ||
            Instant.parse(at) > Instant.parse(old.at) ||
            (Instant.parse(at) == Instant.parse(old.at) && id > old.id)
    )

    // Events of this goal pass only if they are resets or happened after the marker.
    fun permits(event: JSONObject): Boolean {
        val payload = event.getJSONObject("payload")
        // Events without this goal pass untouched; an unparseable event time counts as not after,
        // so it is dropped.
        return if (payload.optString("goal") != goal) true
        else payload.optString("kind") == "reset" ||
            runCatching { Instant.parse(event.getString("at")) > Instant.parse(at) }
                .getOrDefault(false)
    }

    fun json(): JSONObject = JSONObject().put("id", id).put("at", at).put("goal", goal)

    companion object {
        fun key(goal: String) = "native.reset.v1.${goal}"
        fun decode(raw: String?): ProLearningResetMarker? = runCatching {
            JSONObject(raw.orEmpty()).let {
                ProLearningResetMarker(it.getString("id"), it.getString("at"), it.getString("goal"))
                    .takeIf(ProLearningResetMarker::valid)
            }
        }.getOrNull()
    }
}
