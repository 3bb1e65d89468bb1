package com.zalvetro.pro

import org.json.JSONObject

object ProPracticeProgress {

    data class Checkpoint(
        val questions: List<ProQuestion>,
        val position: Int,
        val answer: Boolean?,
        val mode: String? = null,
        val title: String? = null,
        val shuffled: Boolean = false,
    )

    data class ExamCheckpoint(
        val id: String,
        val profile: ProExamProfile,
        val questions: List<ProQuestion>,
        val answers: Map<String, Boolean>,
        val index: Int,
        val deadline: Long,
        val remaining: Int,
        val submitted: Boolean
    )

    data class RecentStats(val count: Int, val mistakes: Int) {
        /**
         * Zero answered questions give 0 rather than dividing by zero. Integer division truncates,
         * so 3 answers with 1 mistake give 66, not 67.
         */
        val accuracy: Int get() = if (count == 0) 0 else (count - mistakes) * 100 / count
    }

    // Reads the string entries of a set stored under the key; missing or non-set values give an empty set.
    private fun Map<String, Any?>.applyNativePageSet(key: String): MutableSet<String> =
        (this[key] as? Set<*>)?.filterIsInstance<String>().orEmpty().toMutableSet()

    // Parses the JSON text stored under the key; missing or non-string values give an empty object.
    private fun Map<String, Any?>.applyNativePageRow(key: String): JSONObject =
        JSONObject(this[key] as? String ?: "{}")
}
