/*
 * Describes practice over a chosen question subset, which make builds from mistake questions and
 * matches later checks against live signatures.
 */
package com.zalvetro.pro

import java.security.MessageDigest

data class ProSubsetPracticeRequest(
    val goal: String,
    val title: String,
    val questionIDs: List<String>,
    val signatures: Map<String, String>
) {
    /**
     * SHA-256 hex of goal, title and the ordered id:signature pairs joined by unit separators, so
     * any change in order or signature gives a new key.
     */
    val sessionKey: String by lazy {
        val raw = (listOf(goal, title) +
            questionIDs.map { id -> "$id:${signatures[id]}" }).joinToString("\u001f")
        "smart:${MessageDigest.getInstance("SHA-256").digest(raw.toByteArray()).joinToString("") { "%02x".format(it) }}"
    }

    /**
     * Fails on a goal mismatch, repeated ids, signature keys not equal to the ids, or any missing
     * or changed live signature.
     */
    fun matches(goal: ProTrack, liveSignatures: Map<String, String>): Boolean =
        this.goal == goal.name && title.isNotBlank() && questionIDs.isNotEmpty() &&
                questionIDs.distinct().size == questionIDs.size &&
                signatures.keys == questionIDs.toSet() &&
                questionIDs.all { id -> liveSignatures.containsKey(id) && liveSignatures[id] == signatures[id] }

    companion object {
        fun make(goal: ProTrack, title: String, questions: List<ProMistakeQuestion>): ProSubsetPracticeRequest? {
            if (title.isBlank() || questions.isEmpty()) return null
            val ids = questions.map { it.id }
            // Duplicate ids are refused because associate would keep only the last signature per
            // id.
            if (ids.distinct().size != questions.size) return null
            return ProSubsetPracticeRequest(goal.name, title, ids, questions.associate { it.id to it.signature })
        }
    }
}
