/*
 * Decodes a JSON catalog of CAP_KB explanations and looks them up by question id. decode checks
 * the schema version and track code and builds every entry. The constructor then rejects the whole
 * catalog if any entry fails valid() or two entries share an id. A lookup returns an entry only
 * while its signature and correct key still match the question.
 */
package com.zalvetro.pro

import org.json.JSONObject

class ProCapExplanationCatalog(
    val explanations: List<ProCapExplanation>,
) {
    private val byID = explanations.associateBy { it.questionId }

    init {
        require(explanations.all { it.valid() })
        // associateBy keeps one entry per id, so a map smaller than the list means a duplicate id.
        require(byID.size == explanations.size)
    }

    fun explanation(question: ProCapQuestion, goal: ProTrack): ProCapExplanation? {
        val explanation = byID[question.id] ?: return null
        // The id must equal the CAP_KB prefix plus the official number; for example, official
        // number 12 needs the id CAP_KB:12.
        if (goal != ProTrack.CAP_KB || question.id != "CAP_KB:${question.officialNumber}") {
            return null
        }
        return explanation.takeIf { item ->
            item.questionSignature == question.signature &&
                item.correctOptionKey == question.correctOptionKey
        }
    }

    companion object {
        fun decode(raw: String): ProCapExplanationCatalog {
            val root = JSONObject(raw)
            require(root.getInt("schemaVersion") == 1)
            require(root.getString("trackCode") == "CAP_KB")
            val items = root.getJSONArray("explanations")
            return ProCapExplanationCatalog(
                (0 until items.length()).map { index ->
                    val item = items.getJSONObject(index)
                    ProCapExplanation(
                        questionId = item.getString("questionId"),
                        questionSignature = item.getString("questionSignature"),
                        correctOptionKey = item.getString("correctOptionKey"),
                        questionTranslation = item.getString("questionTranslation"),
                        optionTranslations = item.getJSONObject("optionTranslations").strings(),
                        correctReason = item.getString("correctReason"),
                        wrongReasons = item.getJSONObject("wrongReasons").strings(),
                        memoryTip = item.optString("memoryTip"),
                    )
                },
            )
        }

        private fun JSONObject.strings(): Map<String, String> = keys().asSequence()
            .associateWith { getString(it) }
    }
}
