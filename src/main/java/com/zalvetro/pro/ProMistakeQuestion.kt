/*
 * One question for mistake analysis. With no options, word matching scans only the Italian text.
 */
package com.zalvetro.pro

data class ProMistakeQuestion(
    val id: String,
    val italianText: String,
    val chineseTranslation: String,
    val category: String?,
    val imagePath: String?,
    val correctKey: String,
    val signature: String,
    val options: List<ProCapOption> = emptyList()
)
