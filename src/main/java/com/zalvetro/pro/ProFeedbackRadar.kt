/*
 * Picks a word and counts the questions on the goal's learning tracks whose Italian text contains
 * that word as a whole word, and how many of those share the source's answer. It returns null if
 * the source is not among the tracked questions, if any tracked id repeats, if no word is found,
 * or if nothing matches.
 */
package com.zalvetro.pro

object ProFeedbackRadar {
    fun matches(
        source: ProQuestion,
        goal: ProTrack,
        all: List<ProQuestion>,
        keywords: List<ProPracticeWordMeaning>,
    ): ProFeedbackRadarMatch? {
        val trackedQuestions = all.filter { question ->
            question.tracks.any { it in goal.learningTracks() }
        }
        if (trackedQuestions.isEmpty() || trackedQuestions.none { it == source }) {
            return null
        }
        if (trackedQuestions.map { it.id }.distinct().size != trackedQuestions.size) {
            return null
        }
        // The first supplied keyword wins, even when the source lacks it. Otherwise the fallback
        // list is scanned in order, so an earlier entry found in the source beats a later one.
        val word = keywords.firstOrNull()?.word
            ?: listOf(
                "sempre", "mai", "vietato", "obbligatorio", "senza", "salvo", "deve", "può",
                "precedenza", "incrocio", "sorpasso", "velocità", "arresto",
            ).firstOrNull { contains(source.italian, it) }
            ?: return null
        val matching = trackedQuestions.filter { contains(it.italian, word) }
        if (matching.isEmpty()) {
            return null
        }
        return ProFeedbackRadarMatch(
            word = word,
            total = matching.size,
            sameAnswer = matching.count { it.answer == source.answer },
        )
    }

    // Whole-word match on the normalized texts.
    fun contains(sentence: String, phrase: String): Boolean {
        val text = ProVerifiedPatternCatalog.normalize(sentence)
        val needle = ProVerifiedPatternCatalog.normalize(phrase)
        // Space padding enforces word boundaries. In normalized text, needle "mai" matches "non
        // mai" but not "maiale". A blank needle never matches.
        return needle.isNotBlank() && " $text ".contains(" $needle ")
    }
}
