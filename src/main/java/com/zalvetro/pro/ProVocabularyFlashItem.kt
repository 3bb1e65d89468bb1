/*
 * Vocabulary entry pairing Italian, its normalized form and Chinese, plus aliases, hints,
 * supported question modes and a nullable image asset.
 */
package com.zalvetro.pro

data class ProVocabularyFlashItem(
    val id: String,
    val italian: String,
    val normalizedItalian: String,
    val chinese: String,
    val aliases: Set<String>,
    val category: String,
    val memoryHint: String,
    val examUsage: String,
    val modes: Set<ProVocabularyQuestionMode>,
    val distractorGroup: String,
    val imageAsset: String?,
    val contentVersion: String
)
