/*
 * Defines the allowed goals, the progress stages and checklist steps for each goal, and the quote
 * fields, then checks stored key/value pairs against them. field parses a stored JSON wrapper
 * holding exactly "value" and "at", and accepts it only when valid passes and "at" parses as an
 * ISO-8601 instant. fallback gives a default value per key, and amount and limited normalise user
 * text.
 */
package com.zalvetro.pro

import java.time.Instant
import org.json.JSONObject

object ProDrivingGuideFields {
    val goals = setOf("PATENTE_C", "PATENTE_D", "CQC_MERCI", "CQC_PERSONE", "CAP_KB")
    val quoteFields =
        setOf(
            "name",
            "registration",
            "includedDriving",
            "extraDriving",
            "examVehicle",
            "other",
        )

    /**
     * Goals starting with "CQC_" share one stage set and "CAP_KB" has its own; any other string,
     * including an unknown goal, gets the last set.
     */
    fun stages(goal: String) =
        when {
            goal.startsWith("CQC_") ->
                setOf(
                    "notStarted",
                    "documents",
                    "submitted",
                    "training",
                    "exam",
                    "issued",
                )
            goal == "CAP_KB" ->
                setOf(
                    "notStarted",
                    "documents",
                    "submitted",
                    "exam",
                    "passed",
                    "issued",
                )
            else ->
                setOf(
                    "notStarted",
                    "documents",
                    "submitted",
                    "theoryPassed",
                    "driving",
                    "roadExam",
                )
        }

    fun steps(goal: String) =
        when {
            goal.startsWith("CQC_") ->
                setOf(
                    "eligibility",
                    "provider",
                    "quote",
                    "documents",
                    "enroll",
                    "course",
                    "attendance",
                    "certificate",
                    "form",
                    "exam",
                    "issued",
                    "renewal",
                )
            goal == "CAP_KB" ->
                setOf(
                    "eligibility",
                    "office",
                    "first_aid",
                    "medical_history",
                    "medical",
                    "form",
                    "pagopa",
                    "documents",
                    "exam",
                    "issued",
                )
            else ->
                setOf(
                    "eligibility",
                    "identity",
                    "medical_history",
                    "medical",
                    "pagopa",
                    "tt2112",
                    "documents",
                    "submit",
                    "theory",
                    "foglio",
                    "driving",
                    "road",
                )
        }

    /**
     * Recognised keys are "stage", "quote:count", "step:<id>" and "quote:<1-3>:<field>"; an
     * unknown goal always yields false.
     */
    fun valid(goal: String, key: String, value: Any?): Boolean =
        goal in goals &&
            when {
                key == "stage" -> value is String && value in stages(goal)
                // Any Number type passes if it is a whole value from 1 to 3, so 2.0 passes while
                // 2.5, 0 and NaN fail.
                key == "quote:count" ->
                    value is Number &&
                        value.toDouble().isFinite() &&
                        value.toDouble() % 1.0 == 0.0 &&
                        value.toDouble() in 1.0..3.0
                key.split(':').let {
                    it.size == 2 && it[0] == "step" && it[1] in steps(goal) && value is Boolean
                } ->
                    true
                // Length is counted in code points, so a surrogate-pair emoji counts as one;
                // "name" allows 160 and every other quote field 80.
                key.split(':').let {
                    it.size == 3 && it[0] == "quote" && it[1] in setOf("1", "2", "3") &&
                        it[2] in quoteFields && value is String &&
                        value.codePointCount(0, value.length) <=
                            if (it[2] == "name") 160 else 80
                } ->
                    true
                else -> false
            }

    /**
     * The key is not validated, so every key not matched above, quote fields included, gets the
     * empty string.
     */
    fun fallback(key: String): Any =
        when {
            key == "stage" -> "notStarted"
            key == "quote:count" -> 1
            key.startsWith("step:") -> false
            else -> ""
        }

    /**
     * Accepts a comma as the decimal separator, so " 12,50 " becomes 12.5, while "1.234,5" becomes
     * "1.234.5" and gives null, as do negatives and infinities.
     */
    fun amount(raw: String): Double? =
        raw.trim().replace(',', '.').toDoubleOrNull()?.takeIf { it.isFinite() && it >= 0 }

    /**
     * Cuts after whole code points, so a surrogate pair is never split; a limit at or above the
     * text's length returns it unchanged.
     */
    fun limited(value: String, limit: Int): String =
        value.take(value.offsetByCodePoints(0, minOf(limit, value.codePointCount(0, value.length))))

    /**
     * Any failure gives null instead of an exception: raw not being a String, bad JSON, extra or
     * missing keys, an invalid value or an unparsable timestamp.
     */
    fun field(raw: Any?, goal: String, key: String): JSONObject? =
        runCatching {
            val wrapper = JSONObject(raw as String)
            require(wrapper.keys().asSequence().toSet() == setOf("value", "at"))
            require(valid(goal, key, wrapper.get("value")))
            Instant.parse(wrapper.getString("at"))
            wrapper
        }.getOrNull()
}
