/*
 * Unifies two kinds of answered exam question behind one read-only shape: a true/false judgment
 * backed by a stored snapshot, and a multiple-choice question paired with the picked option key.
 * Each shared property switches on the variant, so callers read the id, texts and correctness
 * without casting. Chinese text, category, image and explanation come only from snapshots and are
 * null for choices.
 */
package com.zalvetro.pro

sealed interface ProExamReviewAnswer {
    val id: String
        get() = when (this) {
            is Judgment -> snapshot.id
            is Choice -> question.id
        }
    val officialNumber: String
        get() = when (this) {
            is Judgment -> snapshot.officialNumber
            is Choice -> question.officialNumber
        }
    val italian: String
        get() = when (this) {
            is Judgment -> snapshot.italian
            is Choice -> question.italian
        }
    val chinese: String?
        get() = when (this) {
            is Judgment -> snapshot.chinese
            is Choice -> null
        }
    /**
     * Choice correctness is computed here by comparing the picked key with the question's key,
     * while judgments reuse the result stored in the snapshot.
     */
    val correct: Boolean
        get() = when (this) {
            is Judgment -> snapshot.correct
            is Choice -> selected == question.correctOptionKey
        }
    val category: String?
        get() = when (this) {
            is Judgment -> snapshot.category
            is Choice -> null
        }
    /**
     * Judgment answers are booleans rendered as the Italian labels Vero/Falso, while a choice
     * shows the raw option key.
     */
    val correctTitle: String
        get() = when (this) {
            is Judgment -> if (snapshot.answer) "Vero" else "Falso"
            is Choice -> question.correctOptionKey
        }
    /**
     * A missing selection (null) shows the same placeholder label in both variants rather than an
     * empty string.
     */
    val selectedTitle: String
        get() = when (this) {
            is Judgment -> snapshot.selected?.let { if (it) "Vero" else "Falso" } ?: "未作答"
            is Choice -> selected ?: "未作答"
        }
    /**
     * Judgments have no option list, so this returns empty instead of null.
     */
    val options: List<ProCapOption>
        get() = when (this) {
            is Judgment -> emptyList()
            is Choice -> question.options
        }
    val imagePath: String?
        get() = when (this) {
            is Judgment -> snapshot.imagePath
            is Choice -> null
        }
    val explanation: ProExplanation?
        get() = when (this) {
            is Judgment -> snapshot.explanation
            is Choice -> null
        }

    data class Choice(
        val question: ProCapQuestion,
        val selected: String?
    ) : ProExamReviewAnswer

    data class Judgment(
        val snapshot: ProExamAnswerSnapshot
    ) : ProExamReviewAnswer
}
