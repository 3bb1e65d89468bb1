/*
 * Keeps a copy of the question a word was saved from. The copy is built by from, written by toJson
 * and read back by decode, and matches checks whether a current question is still that same one.
 */
package com.zalvetro.pro

import org.json.JSONObject

data class ProSavedWordSource(
    val id: String,
    val officialNumber: String,
    val italian: String,
    val chinese: String?,
    val answer: Boolean,
    val sourceVersion: String,
    val imagePath: String?,
) {
    /**
     * Compares only id, Italian text, answer and source version, so a question whose official
     * number, Chinese text or image path differs still counts as a match.
     */
    fun matches(question: ProQuestion) =
        id == question.id &&
            italian == question.italian &&
            answer == question.answer &&
            sourceVersion == question.sourceVersion

    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("officialNumber", officialNumber)
        put("italian", italian)
        put("chinese", chinese)
        put("answer", answer)
        put("sourceVersion", sourceVersion)
        put("imagePath", imagePath)
    }

    companion object {
        fun from(question: ProQuestion) = ProSavedWordSource(
            id = question.id,
            officialNumber = question.officialNumber,
            italian = question.italian,
            chinese = question.chinese,
            answer = question.answer,
            sourceVersion = question.sourceVersion,
            imagePath = question.imagePath,
        )

        /**
         * Throws JSONException when id, officialNumber, italian, answer or sourceVersion is
         * missing, and a blank or null chinese or imagePath comes back as null.
         */
        fun decode(value: JSONObject) = ProSavedWordSource(
            id = value.getString("id"),
            officialNumber = value.getString("officialNumber"),
            italian = value.getString("italian"),
            chinese = value.optionalText("chinese"),
            answer = value.getBoolean("answer"),
            sourceVersion = value.getString("sourceVersion"),
            imagePath = value.optionalText("imagePath"),
        )
    }
}
