/*
 * Picks from the cap catalog the questions a lesson can quiz on. It checks each one against the
 * lesson's question anchors and their source excerpt, and returns the survivors sorted by official
 * number.
 */
package com.zalvetro.pro

import java.security.MessageDigest

object ProCapLessonBinding {
    // Keeps only catalog questions whose single lesson anchor and source excerpt (text and SHA-256) match exactly.
    fun questions(
        lesson: ProLesson,
        learning: ProLearningBundle,
        catalog: ProCapCatalog,
        goal: ProTrack
    ): List<ProCapQuestion> {
        // Both the requested goal and the lesson's own track must be CAP_KB, or no questions are
        // returned.
        if (goal != ProTrack.CAP_KB || lesson.track != ProTrack.CAP_KB) return emptyList()
        // Grouping by officialQuestionId lets each catalog question find its anchors by
        // officialNumber.
        val anchorsByQuestion = lesson.anchorsIn(learning.questionAnchors)
            .groupBy { it.officialQuestionId }
        return catalog.questions.mapNotNull { question ->
            val matches = anchorsByQuestion[question.officialNumber].orEmpty()
            // Zero anchors or more than one for the same number both drop the question.
            val anchor = matches.singleOrNull() ?: return@mapNotNull null
            // Only single-choice anchors without an officialAnswer, whose correct key agrees with
            // the catalog, are kept.
            if (anchor.questionType != "single_choice" ||
                anchor.officialAnswer != null ||
                anchor.correctOptionKey != question.correctOptionKey
            ) return@mapNotNull null
            val source = anchor.source ?: return@mapNotNull null
            // The ref must be built from the source key and number, e.g. key "kb" and number "12"
            // give "kb:12".
            if (source.key.isNullOrBlank()
                || source.version != question.sourceVersion
                || anchor.stableQuestionRef != "${source.key}:${question.officialNumber}"
            ) return@mapNotNull null
            val correct = question.options.firstOrNull { it.key == question.correctOptionKey }
                ?: return@mapNotNull null
            // This exact string is compared and hashed, so any change to spacing or separators
            // makes every stored excerpt stop matching.
            val excerpt = question.italian + "\n" + correct.key + ": " + correct.italian
            // Each byte becomes two lowercase hex digits, giving a 64-character digest.
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(excerpt.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
            // Non-numeric official numbers sort after all numeric ones.
            if (source.excerptIt == excerpt && source.excerptSha256 == digest) question else null
        }.sortedBy { it.officialNumber.toIntOrNull() ?: Int.MAX_VALUE }
    }
}
