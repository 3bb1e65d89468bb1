/*
 * Builds the teaching panel for one lesson: up to three Italian exam questions, four mistake notes
 * and two concept comparisons. make picks a path from the goal and the lesson's track: an empty
 * result, catalog questions for CAP_KB, or questions filtered through the lesson's question
 * anchors. learnerText is a separate text cleaner.
 */
package com.zalvetro.pro

internal data class ProLessonTeachingContent(
    val examQuestions: List<String>,
    val mistakes: List<String>,
    val comparisons: List<ProExplanationComparison>,
) {
    companion object {
        // Removes the source/SHA-256 provenance note from text shown to learners.
        fun learnerText(text: String): String = text
            .replace("所有规则锚点都保留官方来源页码和 SHA-256。", "")
            .trim()

        fun make(
            lesson: ProLesson,
            goal: ProTrack,
            learning: ProLearningBundle,
            questions: List<ProQuestion>,
            capCatalog: ProCapCatalog? = null,
        ): ProLessonTeachingContent = if (lesson.track !in learningTracks(goal)) {
            // Lessons whose track is outside learningTracks(goal) get all three lists empty.
            ProLessonTeachingContent(emptyList(), emptyList(), emptyList())
        } else if (goal == ProTrack.CAP_KB) {
            // Without a catalog, source stays empty. Mistakes and comparisons are never filled on
            // this path.
            val source = capCatalog
                ?.let { ProCapLessonBinding.questions(lesson, learning, it, goal) }
                .orEmpty()
            ProLessonTeachingContent(
                examQuestions = source.map { it.italian }.take(3),
                mistakes = emptyList(),
                comparisons = emptyList(),
            )
        } else {
            // Because anchors are grouped by official id, a question number with two or more
            // anchors fails singleOrNull and the question is dropped.
            val anchors = lesson
                .anchorsIn(learning.questionAnchors)
                .groupBy { it.officialQuestionId }
            // Keep only questions with exactly one matching, consistent anchor for this lesson.
            val related = questions.filter { question ->
                val anchor = anchors[question.officialNumber]?.singleOrNull()
                    ?: return@filter false
                val source = anchor.source
                // && binds tighter than ||, so a non-null source must match both the version and
                // the Italian excerpt.
                question.tracks.any { it == lesson.track } &&
                    anchor.questionType != "single_choice" &&
                    (anchor.officialAnswer == null || anchor.officialAnswer == question.answer) &&
                    (source == null || source.version == question.sourceVersion &&
                        source.excerptIt == question.italian)
            }.sortedWith(
                // Order by position in the lesson's bilingual text, then by official number.
                compareBy<ProQuestion> {
                    // A missing text sorts last. For example, indices 2, 0 and -1 order as 0, 2,
                    // MAX_VALUE.
                    lesson.bilingual.indexOfFirst { text -> text.italian == it.italian }
                        .let { index -> if (index < 0) Int.MAX_VALUE else index }
                }.thenBy { it.officialNumber.toIntOrNull() ?: Int.MAX_VALUE },
            )
            // Duplicates are removed before the limits of four mistakes and two comparisons are
            // applied.
            ProLessonTeachingContent(
                examQuestions = related.map { it.italian }.take(3),
                mistakes = related
                    .flatMap { it.explanation?.traps.orEmpty() }
                    .filter { it.explanation.isNotBlank() }
                    .map { trap ->
                        if (trap.cue.isBlank()) trap.explanation else "${trap.cue}：${trap.explanation}"
                    }
                    .distinct()
                    .take(4),
                comparisons = related
                    .flatMap { it.explanation?.comparisons.orEmpty() }
                    .filter {
                        it.conceptA.isNotBlank() &&
                            it.conceptB.isNotBlank() &&
                            it.difference.isNotBlank()
                    }
                    .distinct()
                    .take(2),
            )
        }
    }
}
