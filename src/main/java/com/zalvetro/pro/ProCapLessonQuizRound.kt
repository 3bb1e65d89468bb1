/*
 * Holds an immutable lesson quiz state: position, chosen answers and the ids marked unsure. answer
 * and advance each return a new copy or null when the step is not allowed, so the caller keeps the
 * old state on null. Each question must be answered before advance moves past it. completed and
 * confirmedCorrect score the round, and matches checks that a saved round still fits the live
 * questions.
 */
package com.zalvetro.pro

data class ProCapLessonQuizRound(
    val lessonID: String,
    val questions: List<ProCapQuestion>,
    val index: Int = 0,
    val answers: Map<String, String> = emptyMap(),
    val unsureIDs: Set<String> = emptySet()
) {
    val current: ProCapQuestion? get() = questions.getOrNull(index)

    /**
     * An empty round never completes. Every question needs an answer that is one of its option
     * keys, and every unsure id must have an answer.
     */
    val completed: Boolean
        get() = questions.isNotEmpty() && index == questions.size &&
            answers.size == questions.size && questions.all { question ->
                question.options.any { it.key == answers[question.id] }
            } && unsureIDs.all(answers::containsKey)

    /**
     * A correct answer marked unsure is not counted.
     */
    val confirmedCorrect: Int
        get() = questions.count { question ->
            answers[question.id] == question.correctOptionKey && question.id !in unsureIDs
        }

    fun answer(key: String, unsure: Boolean): ProCapLessonQuizRound? {
        val current = current ?: return null
        // A second answer to the same question, or a key that is not among its options, is
        // rejected.
        if (answers.containsKey(current.id) || current.options.none { it.key == key }) return null
        return copy(
            answers = answers + (current.id to key),
            unsureIDs = if (unsure) unsureIDs + current.id else unsureIDs
        )
    }

    fun advance(): ProCapLessonQuizRound? {
        val current = current ?: return null
        // A question cannot be skipped without an answer.
        if (!answers.containsKey(current.id)) return null
        return copy(index = index + 1)
    }

    /**
     * Live ids must be unique, and each round question must keep its signature. For example, round
     * a,b against live a,b,c with equal signatures still matches.
     */
    fun matches(live: List<ProCapQuestion>): Boolean {
        val liveIDs = live.map { it.id }
        if (liveIDs.toSet().size != live.size) return false
        val liveSignatures = live.associate { it.id to it.signature }
        return questions.isNotEmpty() &&
            questions.map { it.id }.toSet().size == questions.size &&
            questions.all { liveSignatures[it.id] == it.signature }
    }
}
