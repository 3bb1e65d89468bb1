/*
 * Holds one sentence attempt's result and its JSON form. decode reads the keys that json writes
 * and rejects a negative hint count.
 */
package com.zalvetro.pro

import org.json.JSONObject

data class ProSentenceOutcome(
    val parseCorrectFirstTry: Boolean,
    val skeletonCorrect: Boolean,
    val ruleCorrect: Boolean,
    val errorType: String?,
    val usedHintCount: Int
) {
    /**
     * Comprehension needs both a first-try parse and a correct skeleton; ruleCorrect does not
     * count toward it.
     */
    val comprehensionCorrect: Boolean
        get() = parseCorrectFirstTry && skeletonCorrect

    fun json(): JSONObject =
        JSONObject()
            .put("parse", parseCorrectFirstTry)
            .put("skeleton", skeletonCorrect)
            .put("rule", ruleCorrect)
            .put("error", errorType ?: JSONObject.NULL)
            .put("hints", usedHintCount)

    companion object {
        fun decode(v: JSONObject) = ProSentenceOutcome(
            v.getBoolean("parse"),
            v.getBoolean("skeleton"),
            v.getBoolean("rule"),
            v.sentenceNullable("error"),
            v.getInt("hints")
        ).also { require(it.usedHintCount >= 0) }
    }
}
