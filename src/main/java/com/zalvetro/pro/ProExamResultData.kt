/*
 * Normalizes two kinds of finished exam records into one overview plus per-question answers, then
 * exposes score shortcuts and the wrong items for review. Each secondary constructor maps its
 * source's counts into ProExamResultOverview.
 */
package com.zalvetro.pro

data class ProExamResultData(
    val entry: ProExamResultOverview,
    val items: List<ProExamReviewAnswer>,
) {
    constructor(entry: ProMockHistoryEntry, items: List<ProExamAnswerSnapshot>) : this(
        entry = ProExamResultOverview(
            id = entry.id,
            questionCount = entry.questionCount,
            correctCount = entry.correctCount,
            mistakeCount = entry.mistakeCount,
            usedSeconds = entry.usedSeconds,
            maxErrors = entry.maxErrors,
            passed = entry.passed,
        ),
        items = items.map(ProExamReviewAnswer::Judgment),
    )

    /**
     * The question count and error limit come from the history's rule, and each question is paired
     * with the answer stored under its id.
     */
    constructor(history: ProCapHistory) : this(
        entry = ProExamResultOverview(
            id = history.id,
            questionCount = history.rule.questionCount,
            correctCount = history.correct,
            mistakeCount = history.wrong,
            usedSeconds = history.usedSeconds,
            maxErrors = history.rule.maxErrors,
            passed = history.passed,
        ),
        items = history.questions.map { question ->
            ProExamReviewAnswer.Choice(question, history.answers[question.id])
        },
    )

    val passed: Boolean get() = entry.passed
    val total: Int get() = entry.questionCount
    val wrong: Int get() = entry.mistakeCount
    val correct: Int get() = entry.correctCount
    val timeUsedSeconds: Int get() = entry.usedSeconds
    /**
     * Keeps only items whose correct flag is false, so a perfect result yields an empty list.
     */
    val reviewItems: List<ProExamReviewAnswer> get() = items.filterNot(ProExamReviewAnswer::correct)
}
