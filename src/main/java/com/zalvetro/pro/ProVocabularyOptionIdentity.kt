/*
 * Builds a comparison key for a flashcard item under a question mode, then uses it to pick
 * distractors whose keys differ from the answer and from each other.
 */
package com.zalvetro.pro

object ProVocabularyOptionIdentity {
    /**
     * Null, blank or whitespace-only values give a null key.
     */
    fun key(item: ProVocabularyFlashItem, mode: ProVocabularyQuestionMode): String? = when (mode) {
        ProVocabularyQuestionMode.IMAGE_TO_ITALIAN, ProVocabularyQuestionMode.AUDIO_TO_ITALIAN ->
            item.normalizedItalian
        ProVocabularyQuestionMode.ITALIAN_TO_IMAGE -> item.imageAsset
        ProVocabularyQuestionMode.CHINESE_TO_ITALIAN -> item.normalizedItalian
        ProVocabularyQuestionMode.ITALIAN_TO_CHINESE -> item.chinese
    }?.trim()?.takeIf { it.isNotEmpty() }

    fun uniqueDistractors(
        item: ProVocabularyFlashItem,
        mode: ProVocabularyQuestionMode,
        candidates: List<ProVocabularyFlashItem>,
    ): List<ProVocabularyFlashItem> {
        // With no answer key, no distractors are returned.
        val answerKey = key(item, mode) ?: return emptyList()
        // Seeding with the answer key drops candidates matching the answer; the first candidate
        // per key wins, in input order.
        val seen = mutableSetOf(answerKey)
        return buildList {
            candidates.forEach { candidate ->
                val candidateKey = key(candidate, mode) ?: return@forEach
                if (seen.add(candidateKey)) add(candidate)
            }
        }
    }
}
