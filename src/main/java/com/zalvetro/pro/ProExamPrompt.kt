/*
 * Represents one exam question for display; terminalText joins the Italian stem and each option as
 * "key. text", separated by blank lines.
 */
package com.zalvetro.pro

data class ProExamPrompt(
    val id: String,
    val italian: String,
    val imagePath: String?,
    val options: List<ProCapOption> = emptyList(),
) {
    val terminalText: String
        get() = buildString {
            append(italian)
            options.forEach { option ->
                append("\n\n")
                append(option.key)
                append(". ")
                append(option.italian)
            }
        }
}
