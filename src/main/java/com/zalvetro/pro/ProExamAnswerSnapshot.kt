/*
 * Captures one answered exam question as a self-contained record and converts it to and from
 * org.json objects for the exam history archive. Snapshots are built from a live ProQuestion
 * through from, written with encode and read back with decode, which uses the same field names and
 * the same nesting of explanation, traps and comparisons as encode. Rows decoded without a
 * snapshotVersion count as version 1, and resolved fills in their missing image path or
 * explanation from the current question list. Rows at version 2 or later are kept unchanged.
 */
package com.zalvetro.pro

import org.json.JSONArray
import org.json.JSONObject

/**
 * Immutable per-question archive row.
 */
data class ProExamAnswerSnapshot(
    val id: String,
    val officialNumber: String,
    val italian: String,
    val chinese: String?,
    val answer: Boolean,
    val selected: Boolean?,
    val sourceVersion: String,
    val imagePath: String? = null,
    val explanation: ProExplanation? = null,
    val category: String? = null,
    val snapshotVersion: Int = 2,
) {
    /**
     * Unanswered questions (selected is null) never count as correct, since null never equals a
     * Boolean.
     */
    val correct: Boolean get() = selected == answer

    /**
     * Returns [this] if it is already a stable copy (v2+); otherwise looks up the live question
     * matching [id], [italian], [answer] and [sourceVersion] and fills in a missing [imagePath]
     * or [explanation] from it.
     */
    fun resolved(questions: List<ProQuestion>): ProExamAnswerSnapshot =
        if (snapshotVersion >= 2) {
            this
        } else {
            // All four of id, Italian text, answer and source version must match, so a question
            // whose wording or answer changed since the snapshot is not used, and with no match
            // the snapshot is returned as is. Fields the snapshot already has are kept over the
            // question's values.
            questions.firstOrNull { it.id == id && it.italian == italian && it.answer == answer && it.sourceVersion == sourceVersion }
                ?.let { question ->
                    copy(
                        imagePath = imagePath ?: question.imagePath,
                        explanation = explanation ?: question.explanation,
                    )
                }
                ?: this
        }

    fun encode(): JSONObject = JSONObject().apply {
        put("id", id)
        put("officialNumber", officialNumber)
        put("italian", italian)
        // Absent optional values are written as JSON null rather than left out, so every key is
        // present, and decode turns JSON null back into Kotlin null.
        put("chinese", chinese ?: JSONObject.NULL)
        put("answer", answer)
        put("selected", selected ?: JSONObject.NULL)
        put("sourceVersion", sourceVersion)
        put("imagePath", imagePath ?: JSONObject.NULL)
        put("category", category ?: JSONObject.NULL)
        put("snapshotVersion", snapshotVersion)
        // A missing explanation is stored as JSON null, which optJSONObject in decode reads back
        // as no explanation.
        put(
            "explanation",
            explanation?.let { item ->
                JSONObject().apply {
                    put("shortAnswer", item.shortAnswer)
                    put("rule", item.rule)
                    put("correction", item.correction ?: JSONObject.NULL)
                    put("mnemonic", item.mnemonic ?: JSONObject.NULL)
                    put("traps", JSONArray(item.traps.map { JSONObject().put("kind", it.kind).put("cue", it.cue).put("explanation", it.explanation) }))
                    put("comparisons", JSONArray(item.comparisons.map { JSONObject().put("conceptA", it.conceptA).put("conceptB", it.conceptB).put("difference", it.difference) }))
                }
            } ?: JSONObject.NULL,
        )
    }

    companion object {
        /**
         * New snapshots take the default snapshotVersion of 2, so resolved never backfills them.
         */
        fun from(
            q: ProQuestion,
            selected: Boolean?,
            category: String? = null,
        ): ProExamAnswerSnapshot = ProExamAnswerSnapshot(
            id = q.id,
            officialNumber = q.officialNumber,
            italian = q.italian,
            chinese = q.chinese,
            answer = q.answer,
            selected = selected,
            sourceVersion = q.sourceVersion,
            imagePath = q.imagePath,
            explanation = q.explanation,
            category = category,
        )

        /**
         * Required keys are read with getString or getBoolean, which throw JSONException when the
         * key is missing. Optional text goes through archiveText, so a blank stored string, such
         * as an empty chinese field, comes back as null.
         */
        fun decode(row: JSONObject): ProExamAnswerSnapshot {
            val decodedExplanation = row.optJSONObject("explanation")?.let { explanation ->
                val traps = explanation.optJSONArray("traps") ?: JSONArray()
                val comparisons = explanation.optJSONArray("comparisons") ?: JSONArray()
                ProExplanation(
                    shortAnswer = explanation.getString("shortAnswer"),
                    rule = explanation.getString("rule"),
                    traps = (0 until traps.length()).map { trapIndex ->
                        val trap = traps.getJSONObject(trapIndex)
                        ProExplanationTrap(
                            kind = trap.getString("kind"),
                            cue = trap.getString("cue"),
                            explanation = trap.getString("explanation"),
                        )
                    },
                    correction = explanation.archiveText("correction"),
                    mnemonic = explanation.archiveText("mnemonic"),
                    comparisons = (0 until comparisons.length()).map { comparisonIndex ->
                        val comparison = comparisons.getJSONObject(comparisonIndex)
                        ProExplanationComparison(
                            conceptA = comparison.getString("conceptA"),
                            conceptB = comparison.getString("conceptB"),
                            difference = comparison.getString("difference"),
                        )
                    },
                )
            }
            // Rows without a snapshotVersion key default to 1, which marks them for backfilling in
            // resolved.
            return ProExamAnswerSnapshot(
                id = row.getString("id"),
                officialNumber = row.getString("officialNumber"),
                italian = row.getString("italian"),
                chinese = row.archiveText("chinese"),
                answer = row.getBoolean("answer"),
                selected = if (row.isNull("selected")) null else row.getBoolean("selected"),
                sourceVersion = row.getString("sourceVersion"),
                imagePath = row.archiveText("imagePath"),
                explanation = decodedExplanation,
                category = row.archiveText("category"),
                snapshotVersion = row.optInt("snapshotVersion", 1),
            )
        }
    }
}
