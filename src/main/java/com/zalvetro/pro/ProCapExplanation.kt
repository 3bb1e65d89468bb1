/*
 * Holds a CAP_KB question's translated text, its per-option translations and its reasons, with a
 * check that these parts agree.
 */
package com.zalvetro.pro

data class ProCapExplanation(
    val questionId: String,
    val questionSignature: String,
    val correctOptionKey: String,
    val questionTranslation: String,
    val optionTranslations: Map<String, String>,
    val correctReason: String,
    val wrongReasons: Map<String, String>,
    val memoryTip: String,
) {
    fun valid(): Boolean {
        if (!questionId.startsWith("CAP_KB:") || questionSignature.length != 64) return false
        if (optionTranslations.keys != setOf("A", "B", "C")) return false
        if (optionTranslations.values.any { it.isBlank() }) return false
        if (correctOptionKey !in optionTranslations) return false
        // Wrong reasons must cover exactly the two options other than the correct one; for correct
        // key B, their keys must be A and C.
        if (wrongReasons.keys != optionTranslations.keys - correctOptionKey) return false
        if (wrongReasons.values.any { it.isBlank() }) return false
        return questionTranslation.isNotBlank() && correctReason.isNotBlank()
    }
}
