/*
 * Reads the judgment-patterns asset and turns one route's patterns into JudgmentStat values that
 * point at positions in the given question list. load only reads the asset as UTF-8 text for
 * decode. decode validates the schema, the question ids and the evidence before it builds any
 * stats, and any mismatch throws instead of yielding a partial list.
 */
package com.zalvetro.pro

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

object MinedJudgmentLoader {
    fun load(
        context: Context,
        route: String,
        questions: List<ProQuestion>,
    ): List<JudgmentStat> {
        val raw = context.assets.open("judgment-patterns.v1.json")
            .bufferedReader(Charsets.UTF_8)
            .use { reader -> reader.readText() }
        return decode(raw, route, questions)
    }

    fun decode(raw: String, route: String, questions: List<ProQuestion>): List<JudgmentStat> {
        val root = JSONObject(raw)
        require(root.getInt("schema_version") == 1)
        val assignment = root.getJSONObject("routes").getJSONObject(route)
        val routeIds = assignment.getJSONArray("question_ids").strings()
        val indexById = questions.withIndex().associate { (index, question) -> question.id to index }
        // Ids must be unique on both sides, and the route must list exactly the questions passed
        // in, so every index lookup below can succeed.
        require(indexById.size == questions.size && routeIds.toSet() == indexById.keys && routeIds.toSet().size == routeIds.size)

        val evidence = root.getJSONObject("evidence")
        questions.forEach { question ->
            val source = evidence.getJSONObject(question.id)
            require(source.getString("italian") == question.italian && source.getBoolean("answer") == question.answer)
        }

        val patterns = assignment.getJSONArray("patterns")
        val terms = mutableSetOf<String>()
        return (0 until patterns.length()).map { index ->
            val pattern = patterns.getJSONObject(index)
            val term = pattern.getString("term")
            val ids = pattern.getJSONArray("question_ids").strings()
            // Terms must be unique, and each pattern needs at least five distinct question ids.
            require(term.isNotBlank() && term !in terms && ids.size >= 5 && ids.toSet().size == ids.size)
            terms += term
            val indices = ids.map { indexById[it] ?: error("unknown question") }
            val trueCount = pattern.getInt("true_count")
            // The stored true_count must match the answers actually found; for example, ids whose
            // answers are true, true, false need 2.
            require(indices.count { questions[it].answer } == trueCount)
            JudgmentStat(
                term = term,
                meaning = pattern.optString("meaning", ""),
                indices = indices,
                trueCount = trueCount,
                groupCount = pattern.optInt("group_count", 0),
            )
        }
    }

    private fun JSONArray.strings(): List<String> = (0 until length()).map { getString(it) }
}
