/*
 * Summarises a question bank as a count plus its distinct source versions, built from either a
 * question list or a catalog, and renders that as one display line.
 */
package com.zalvetro.pro

data class ProQuestionBankInfo(
    val count: Int,
    val versions: List<String>
) {
    /**
     * With versions [A, B] and count 12 this gives "A / B · 12 题"; a zero count or an empty
     * version list gives the fallback text.
     */
    val summary: String
        get() = if (count > 0 && versions.isNotEmpty()) {
            "${versions.joinToString(" / ")} · $count 题"
        } else {
            "暂时无法读取"
        }

    companion object {
        /**
         * Blank versions are dropped, duplicates removed and the rest sorted, so [v2, "", v1, v2]
         * becomes [v1, v2].
         */
        fun fromQuestions(questions: List<ProQuestion>): ProQuestionBankInfo {
            return ProQuestionBankInfo(
                count = questions.size,
                versions = questions
                    .map { it.sourceVersion }
                    .filter { it.isNotBlank() }
                    .distinct()
                    .sorted()
            )
        }

        /**
         * Same derivation as fromQuestions, applied to the catalog's questions.
         */
        fun fromCatalog(catalog: ProCapCatalog): ProQuestionBankInfo {
            return ProQuestionBankInfo(
                count = catalog.questions.size,
                versions = catalog.questions
                    .map { it.sourceVersion }
                    .filter { it.isNotBlank() }
                    .distinct()
                    .sorted()
            )
        }
    }
}
