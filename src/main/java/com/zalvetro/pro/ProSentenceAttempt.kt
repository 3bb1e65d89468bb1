/*
 * Records one sentence attempt and converts it to and from JSON, writing itemID under the "item"
 * key.
 */
package com.zalvetro.pro

import java.time.Instant

import org.json.JSONObject

data class ProSentenceAttempt(
    val token: String,
    val itemID: String,
    val signature: String,
    val at: String,
    val outcome: ProSentenceOutcome,
) {
    fun json(): JSONObject = JSONObject()
        .put("token", token)
        .put("item", itemID)
        .put("signature", signature)
        .put("at", at)
        .put("outcome", outcome.json())

    companion object {
        // Throws if any field is missing or if at is not an ISO-8601 instant. Instant.parse runs
        // only as a check, and the original string is kept.
        fun decode(v: JSONObject): ProSentenceAttempt =
            ProSentenceAttempt(
                v.getString("token"),
                v.getString("item"),
                v.getString("signature"),
                v.getString("at"),
                ProSentenceOutcome.decode(v.getJSONObject("outcome")),
            ).also { Instant.parse(it.at) }
    }
}
