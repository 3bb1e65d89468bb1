/*
 * One word span in question text located by UTF-16 offsets; it counts as a key term whenever a
 * meaning or context meaning is present.
 */
package com.zalvetro.pro

data class ProPracticeWord(
    val startUTF16: Int,
    val endUTF16: Int,
    val word: String,
    val displayText: String,
    val savedID: String,
    val meaning: String?,
    val kind: ProPracticeWordKind,
    val contextPhrase: String?,
    val contextMeaning: String?,
) {
    val isKeyTerm: Boolean
        get() = meaning != null || contextMeaning != null
}
