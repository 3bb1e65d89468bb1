package com.zalvetro.pro

/** Keyword-practice request: the keyword term and the IDs of the questions to practise. */
data class ProKeywordPracticeRequest(
    val term: String,
    val questionIDs: List<String>,
) {
    /**
     * Display only. Unlike sessionKey, this uses the raw term.
     */
    val title: String get() = "$term 专项"

    /** Per-term session key, built from the normalized term. */
    val sessionKey: String get() = "keyword:${ProVocabularyFlashRepository.normalize(term)}"
}
