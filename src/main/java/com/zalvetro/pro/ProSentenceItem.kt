/*
 * Holds one sentence exercise: Italian text split into chunks, three skeleton options and answer
 * choices. options orders the skeleton options by a seed-based key; valid returns only true or
 * false, never naming a failed rule.
 */
package com.zalvetro.pro

data class ProSentenceItem(
    val id: String,
    val questionId: String,
    val italian: String,
    val sourceSignature: String,
    val tracks: Set<String>,
    val categoryId: String,
    val difficulty: Int,
    val chunks: List<ProSentenceChunk>,
    val skeletonZh: String,
    val skeletonOptions: List<ProSentenceOption>,
    val teachingPointZh: String,
    val errorTags: List<String>,
    val answerChoices: List<ProSentenceAnswer>,
    val correctAnswerKey: String,
    val isCAP: Boolean,
) {
    /**
     * The sort key hashes the seed joined with each option id, so the order follows the seed;
     * sortedBy is stable, keeping ties in stored order.
     */
    fun options(seed: String): List<ProSentenceOption> =
        skeletonOptions.sortedBy { "$seed|${it.id}".sentenceHash() }

    fun valid(): Boolean {
        // Compared as lists, so the keys must appear in this exact order.
        val expectedChoices = if (isCAP) listOf("A", "B", "C") else listOf("VERO", "FALSO")
        return id.isNotBlank() &&
            questionId.isNotBlank() &&
            italian.isNotBlank() &&
            skeletonZh.isNotBlank() &&
            teachingPointZh.isNotBlank() &&
            chunks.size in 3..6 &&
            difficulty in 1..3 &&
            chunks.map { it.id }.distinct().size == chunks.size &&
            chunks.all { it.id.isNotBlank() && it.text.isNotBlank() && it.zh.isNotBlank() } &&
            chunks.joinToString(" ") { it.text } == italian &&
            skeletonOptions.size == 3 &&
            skeletonOptions.map { it.id }.distinct().size == 3 &&
            skeletonOptions.count { it.correct } == 1 &&
            skeletonOptions.all { it.text.isNotBlank() } &&
            answerChoices.map { it.key } == expectedChoices &&
            answerChoices.all { it.italian.isNotBlank() } &&
            answerChoices.any { it.key == correctAnswerKey }
    }
}
