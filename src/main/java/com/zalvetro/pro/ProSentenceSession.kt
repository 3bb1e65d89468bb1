/*
 * Holds one learner's progress through a list of sentence items, with the current item's answer
 * state alongside the outcomes gathered so far, and round-trips it through org.json. Callers step
 * it forward with advance, which keeps the token, item list, signatures and outcomes but resets
 * every per-item field, hint count included; past the last item it only sets phase to Complete and
 * leaves the rest as is. The json and decode functions share the same keys, so a renamed key must
 * change in both.
 */
package com.zalvetro.pro

import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/** Immutable state of a sentence-practice session, serializable to and from JSON. */
data class ProSentenceSession(
    val token: String = UUID.randomUUID().toString(),
    val itemIDs: List<String>,
    val signatures: Map<String, String>,
    val index: Int = 0,
    val phase: ProSentencePhase = ProSentencePhase.Learning,
    val revealed: Set<String> = emptySet(),
    val selectedChunk: String? = null,
    val assignments: Map<String, ProSentenceRole> = emptyMap(),
    val parseSubmitted: Boolean = false,
    val parseCorrect: Boolean = false,
    val selectedSkeleton: String? = null,
    val selectedAnswer: String? = null,
    val outcomes: List<ProSentenceOutcome> = emptyList(),
    val hintCount: Int = 0,
    val latestOutcome: ProSentenceOutcome? = null
) {
    /**
     * The value changes whenever the index moves: token "abc" at index 2 gives "abc|2", so each
     * item in one session gets its own value; json does not store it, and after decode it is
     * rebuilt from token and index.
     */
    val attemptToken: String get() = "$token|$index"

    /** Moves to the next item with fresh per-item state, or marks the session complete after the last one. */
    fun advance(): ProSentenceSession =
        if (index + 1 >= itemIDs.size) copy(phase = ProSentencePhase.Complete)
        else ProSentenceSession(
            token = token,
            itemIDs = itemIDs,
            signatures = signatures,
            index = index + 1,
            outcomes = outcomes
        )

    /**
     * Null optional fields are written as JSONObject.NULL so that each key stays present; roles
     * are written as their wire strings and outcomes as nested objects.
     */
    fun json(): JSONObject = JSONObject().apply {
        put("token", token); put("ids", JSONArray(itemIDs))
        put("signatures", JSONObject(signatures)); put("index", index)
        put("phase", phase.name); put("revealed", JSONArray(revealed.toList()))
        put("chunk", selectedChunk ?: JSONObject.NULL)
        put("assignments", JSONObject(assignments.mapValues { it.value.wire }))
        put("parseSubmitted", parseSubmitted); put("parseCorrect", parseCorrect)
        put("skeleton", selectedSkeleton ?: JSONObject.NULL)
        put("answer", selectedAnswer ?: JSONObject.NULL)
        put("outcomes", JSONArray(outcomes.map(ProSentenceOutcome::json)))
        put("hints", hintCount)
        put("latest", latestOutcome?.json() ?: JSONObject.NULL)
    }

    companion object {
        fun decode(v: JSONObject): ProSentenceSession = ProSentenceSession(
            token = v.getString("token"),
            itemIDs = v.getJSONArray("ids").sentenceStrings(),
            signatures = v.getJSONObject("signatures").let { o ->
                o.keys().asSequence().associateWith(o::getString)
            },
            index = v.getInt("index"),
            phase = ProSentencePhase.valueOf(v.getString("phase")),
            revealed = v.getJSONArray("revealed").sentenceStrings().toSet(),
            selectedChunk = v.sentenceNullable("chunk"),
            assignments = v.getJSONObject("assignments").let { o ->
                o.keys().asSequence().associateWith { key -> ProSentenceRole.fromWire(o.getString(key)) }
            },
            parseSubmitted = v.getBoolean("parseSubmitted"),
            parseCorrect = v.getBoolean("parseCorrect"),
            selectedSkeleton = v.sentenceNullable("skeleton"),
            selectedAnswer = v.sentenceNullable("answer"),
            outcomes = v.getJSONArray("outcomes").sentenceObjects(ProSentenceOutcome::decode),
            hintCount = v.getInt("hints"),
            latestOutcome = v.optJSONObject("latest")?.let(ProSentenceOutcome::decode)
        ).also {
            // Throws IllegalArgumentException once all fields are read if the token is blank or
            // the hint count is negative.
            require(it.token.isNotBlank() && it.hintCount >= 0)
        }
    }
}
