/*
 * Turns a server JSON response of per-question error counts for one track into stats. Rows are
 * kept only when they match a local question exactly and pass sample-size limits.
 */
package com.zalvetro.pro

import org.json.JSONObject

data class ProGlobalWrongStat(
    val questionId: String,
    val totalAttempts: Int,
    val wrongAttempts: Int,
    val uniqueUsers: Int
) {
    /**
     * Decoded rows always have total at least 50, so the division is defined; 12 wrong of 60 gives
     * 0.2.
     */
    val wrongRate: Double get() = wrongAttempts.toDouble() / totalAttempts.toDouble()

    companion object {
        fun decode(response: JSONObject, goal: ProTrack, questions: List<ProMistakeQuestion>): List<ProGlobalWrongStat> {
            // A wrong scope or goal throws and rejects the whole response instead of skipping
            // rows.
            require(response.getString("scope") == "zalvetro-pro")
            require(response.getString("goal") == goal.name)
            val questionById = questions.associateBy { it.id }
            val rows = response.getJSONArray("rows")
            val seen = linkedSetOf<String>()
            // Survivors keep response order, and take(10) cuts them to the first ten without
            // sorting.
            return buildList {
                for (index in 0 until rows.length()) {
                    val row = rows.getJSONObject(index)
                    // Rows whose id has no local question are skipped.
                    val question = questionById[row.getString("questionId")] ?: continue
                    val total = row.getInt("totalAttempts")
                    val wrong = row.getInt("wrongAttempts")
                    val users = row.getInt("uniqueUsers")
                    // seen.add runs first, so a later duplicate id is dropped even if the first
                    // row failed. Example: total 50, wrong 2, users 5 passes; wrong 1 fails.
                    if (!seen.add(question.id) || total < 50 || wrong !in 2..total || users !in 5..total) continue
                    // A differing text or correct key marks the server row as stale.
                    if (row.getString("italianText") != question.italianText || row.getString("correctKey") != question.correctKey) continue
                    if (question.options.isNotEmpty()) {
                        val options = row.getJSONArray("options")
                        // Options must match in count, then by key and Italian text at each
                        // position.
                        if (options.length() != question.options.size) continue
                        if (question.options.indices.any { optionIndex ->
                                options.getJSONObject(optionIndex).getString("key") != question.options[optionIndex].key ||
                                    options.getJSONObject(optionIndex).getString("italian") != question.options[optionIndex].italian
                            }) continue
                    }
                    add(ProGlobalWrongStat(question.id, total, wrong, users))
                }
            }.take(10)
        }
    }
}
