/*
 * Holds one answered prompt. It decides whether the answer was right and whether its fields are in
 * range, and turns it into a JSON object whose keys ProDirectionRecords.read parses back.
 */
package com.zalvetro.pro

import org.json.JSONObject

data class ProDirectionRecord(
    val id: String,
    val promptIndex: Int,
    val expected: String,
    val selected: String,
    val responseMillis: Long,
    val answeredAtMillis: Long,
    val expectedTruth: Boolean? = null,
    val selectedTruth: Boolean? = null,
    val promptType: String? = null
) {
    /**
     * When both truth flags are set, they alone decide correctness and the label strings are
     * ignored. Otherwise the two labels must match exactly.
     */
    val correct: Boolean
        get() = if (expectedTruth != null && selectedTruth != null) {
            expectedTruth == selectedTruth
        } else {
            expected == selected
        }

    // Expected and selected answers must be one of the two direction labels ("\u5de6" / "\u53f3").
    val valid: Boolean
        get() = id.isNotBlank() &&
            promptIndex in 0 until 6 &&
            expected in listOf("\u5de6", "\u53f3") &&
            selected in listOf("\u5de6", "\u53f3") &&
            responseMillis >= 0L &&
            answeredAtMillis > 0L

    /**
     * The short keys "prompt" and "at" are what read expects. Optional fields are written only
     * when non-null, so a missing key reads back as null.
     */
    fun json(): JSONObject = JSONObject()
        .put("id", id)
        .put("prompt", promptIndex)
        .put("expected", expected)
        .put("selected", selected)
        .put("responseMillis", responseMillis)
        .put("at", answeredAtMillis)
        .apply {
            if (expectedTruth != null) put("expectedTruth", expectedTruth)
            if (selectedTruth != null) put("selectedTruth", selectedTruth)
            if (promptType != null) put("promptType", promptType)
        }
}
