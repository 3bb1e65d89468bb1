/*
 * Overlays classroom corrections onto questions by id, replacing chinese and explanation only when
 * the correction's recorded source still matches the question.
 */
package com.zalvetro.pro

internal object ProClassroomQuestionCorrections {
    fun apply(
        questions: List<ProQuestion>,
        corrections: List<ProClassroomQuestionCorrection>,
    ): List<ProQuestion> {
        val correctionsByQuestionId = corrections.groupBy { it.sourceQuestion.id }
        return questions.map { question ->
            val correction = correctionsByQuestionId[question.id]?.singleOrNull()
                ?: return@map question
            val source = correction.sourceQuestion
            // Any drift in Italian text, source version, track names (order matters) or answer
            // makes the correction stale; a blank chinese or rule rejects it too.
            val compatibleSource = question.id == source.id &&
                source.italian == question.italian &&
                source.sourceVersion == question.sourceVersion &&
                source.trackCodes == question.tracks.map { it.name } &&
                source.answer == question.answer
            if (!compatibleSource ||
                correction.chinese.isBlank() ||
                correction.explanation.rule.isBlank()
            ) {
                question
            } else {
                question.copy(
                    chinese = correction.chinese,
                    explanation = correction.explanation,
                )
            }
        }
    }
}
