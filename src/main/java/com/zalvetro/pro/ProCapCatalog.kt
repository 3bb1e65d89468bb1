/*
 * Parses a JSON quiz catalog into questions and an exam rule. Missing or mistyped fields throw
 * JSONException, and a failed require throws IllegalArgumentException.
 */
package com.zalvetro.pro

import kotlin.jvm.Throws
import org.json.JSONException
import org.json.JSONObject

data class ProCapCatalog(val questions: List<ProCapQuestion>, val rule: ProCapRule) {
    companion object {
        @Throws(JSONException::class)
        fun decode(raw: String): ProCapCatalog {
            val root = JSONObject(raw)
            require(root.getInt("schemaVersion") == 1 && root.getString("questionType") == "single_choice")
            val source = root.getJSONArray("questions")
            val questions = (0 until source.length()).map { ProCapQuestion.decode(source.getJSONObject(it)) }
            // There must be at least one question and no repeated ids: ids a, b, a give a set of 2
            // against 3 questions, so this fails.
            require(questions.isNotEmpty() && questions.map { it.id }.toSet().size == questions.size)
            val rule = ProCapRule.decode(root.getJSONObject("exam"))
            // The exam cannot ask more questions than the catalog holds.
            require(questions.size >= rule.questionCount)
            return ProCapCatalog(questions, rule)
        }
    }
}
