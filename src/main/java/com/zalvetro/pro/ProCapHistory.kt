/*
 * Records one finished cap attempt, with its timestamp, seconds used, rule, questions and chosen
 * option keyed by question id, and scores itself from these. json and decode use the same keys, so
 * a field added to one must also be added to the other.
 */
package com.zalvetro.pro

import org.json.JSONArray
import org.json.JSONObject

data class ProCapHistory(
    val id: String,
    val at: Long,
    val usedSeconds: Int,
    val rule: ProCapRule,
    val questions: List<ProCapQuestion>,
    val answers: Map<String, String>
) {
    /**
     * An unanswered question looks up null, never equals its correct key, and so counts as wrong.
     */
    val correct: Int get() = questions.count { answers[it.id] == it.correctOptionKey }
    val wrong: Int get() = questions.size - correct
    /**
     * With 30 questions, 27 correct and maxErrors 3, wrong is 3, so the attempt passes.
     */
    val passed: Boolean get() = wrong <= rule.maxErrors

    fun json(): JSONObject = JSONObject()
        .put("id", id)
        .put("at", at)
        .put("usedSeconds", usedSeconds)
        .put("rule", rule.json())
        .put("questions", JSONArray(questions.map { it.json() }))
        .put("answers", JSONObject(answers))

    companion object {
        // org.json get* calls throw JSONException when a key is missing or has the wrong type, so
        // decode fails as a whole.
        fun decode(r: JSONObject): ProCapHistory {
            val questions = r.getJSONArray("questions")
            val answers = r.getJSONObject("answers")
            return ProCapHistory(
                r.getString("id"),
                r.getLong("at"),
                r.getInt("usedSeconds"),
                ProCapRule.decode(r.getJSONObject("rule")),
                (0 until questions.length()).map { ProCapQuestion.decode(questions.getJSONObject(it)) },
                answers.keys().asSequence().associateWith { answers.getString(it) }
            )
        }
    }
}
