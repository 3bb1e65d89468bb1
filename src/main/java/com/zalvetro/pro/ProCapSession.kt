/*
 * Holds one quiz run over a fixed question list: its position, the chosen option per question id,
 * timing and an optional exam rule. json and decode convert it to and from a JSONObject, and valid
 * checks a saved session against the current question list. decode runs none of those checks
 * itself.
 */
package com.zalvetro.pro

import org.json.JSONArray
import org.json.JSONObject

data class ProCapSession(
    val id: String,
    val mode: String,
    val questions: List<ProCapQuestion>,
    var index: Int = 0,
    val answers: MutableMap<String, String> = mutableMapOf(),
    val startedAt: Long,
    val deadline: Long = 0,
    var completed: Boolean = false,
    val rule: ProCapRule? = null,
    val dailyPlan: JSONObject? = null,
    val initialWrongIDs: Set<String>? = null,
) {
    /**
     * An exam session needs a rule whose question count matches and a deadline of startedAt plus
     * the rule's seconds in milliseconds, so a start of 5000 with 60 seconds gives 65000. Every
     * mode also needs a non-empty list, an index in range and unique ids. Each question's
     * signature must equal that of the current question with the same id, and each answer must
     * name a stored question and one of its option keys.
     */
    fun valid(current: List<ProCapQuestion>): Boolean =
        current.associateBy { it.id }.let { currentByID ->
            (mode != "exam" || (rule != null && questions.size == rule.questionCount && deadline == startedAt + rule.durationSeconds * 1_000L)) &&
                questions.isNotEmpty() && index in questions.indices && questions.map { it.id }.toSet().size == questions.size &&
                questions.all { q -> currentByID[q.id]?.signature == q.signature } &&
                answers.all { (questionID, option) -> questions.find { it.id == questionID }?.options?.any { it.key == option } == true }
        }

    fun json(): JSONObject =
        JSONObject()
            .put("id", id)
            .put("mode", mode)
            .put("questions", JSONArray(questions.map { it.json() }))
            .put("index", index)
            .put("answers", JSONObject(answers.toMap()))
            .put("startedAt", startedAt)
            .put("deadline", deadline)
            .put("completed", completed)
            .put("rule", rule?.json() ?: JSONObject.NULL)
            .also { json ->
                dailyPlan?.let { json.put("dailyPlan", it) }
                initialWrongIDs?.let { json.put("initialWrongIDs", JSONArray(it.toList())) }
            }

    companion object {
        fun decode(r: JSONObject): ProCapSession {
            val questions = r.getJSONArray("questions")
            val answers = r.getJSONObject("answers")
            return ProCapSession(
                r.getString("id"),
                r.getString("mode"),
                (0 until questions.length()).map { ProCapQuestion.decode(questions.getJSONObject(it)) },
                r.getInt("index"),
                answers.keys().asSequence().associateWith { answers.getString(it) }.toMutableMap(),
                r.getLong("startedAt"),
                r.getLong("deadline"),
                r.getBoolean("completed"),
                r.optJSONObject("rule")?.let { ProCapRule.decode(it) },
                r.optJSONObject("dailyPlan"),
                r.optJSONArray("initialWrongIDs")?.let { a -> (0 until a.length()).map { a.getString(it) }.toSet() },
            )
        }
    }
}
