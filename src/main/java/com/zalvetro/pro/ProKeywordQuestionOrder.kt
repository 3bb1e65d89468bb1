package com.zalvetro.pro

import kotlin.collections.ArrayDeque

/** Question ordering for keyword practice.
 *
 *  Two goals: keep similar questions (same image/topic) from landing in adjacent
 *  positions, and break up long runs of the same correct answer — while always
 *  returning every question.
 *
 *  Algorithm: category → bucket by similarity key (image → topic → id prefix)
 *  → buckets shuffled and interleaved round-robin within the category → categories
 *  interleaved round-robin → repairing swaps for long correct-answer runs. */
object ProKeywordQuestionOrder {

    data class Entry(
        val id: String,
        val category: String?,
        val image: String?,
        val topic: String?,
        val correct: String,
    )

    /** Max consecutive same-answer questions tolerated before a repairing swap. */
    private const val RUN_LIMIT = 4

    /** How many positions ahead to look for a question with a different answer to swap in. */
    private const val REPAIR_WINDOW = 8

    fun disperse(questions: List<Entry>): List<String> {
        // With two or fewer questions there is nothing to spread apart, so a plain shuffle is
        // enough.
        if (questions.size <= 2) return questions.shuffled().map { it.id }
        // Null and blank categories share one fallback group.
        val byCategory = questions.groupBy { it.category?.takeIf(String::isNotBlank) ?: "默认" }
        val ordered: MutableList<Entry> =
            if (byCategory.size == 1) {
                withinCategory(questions).toMutableList()
            } else {
                roundRobin(byCategory.values.map { ArrayDeque(withinCategory(it)) }.shuffled())
                    .toMutableList()
            }
        // Run repair is skipped for fewer than six questions.
        if (ordered.size >= 6) {
            var run = 1
            for (i in 1 until ordered.size) {
                if (ordered[i].correct != ordered[i - 1].correct) {
                    run = 1
                    continue
                }
                run += 1
                // With RUN_LIMIT 4, the fifth same answer in a row triggers a swap.
                if (run <= RUN_LIMIT) continue
                // Looks at most 8 positions ahead. If no other answer is found, the run is left as
                // it is.
                val j = ((i + 1)..minOf(i + REPAIR_WINDOW, ordered.lastIndex))
                    .firstOrNull { ordered[it].correct != ordered[i].correct } ?: continue
                ordered[i] = ordered[j].also { ordered[j] = ordered[i] }
                // After the swap, ordered[i] differs from ordered[i - 1], so the run starts over.
                run = 1
            }
        }
        return ordered.map { it.id }
    }

    private fun withinCategory(questions: List<Entry>): List<Entry> {
        val byKey: MutableMap<String?, MutableList<Entry>> = linkedMapOf()
        for (q in questions) {
            // Image is used first, then a non-blank topic, then the id prefix, e.g. "12_3-a" gives
            // "12".
            val key = q.image ?: q.topic?.takeIf(String::isNotBlank)
                ?: q.id.substringBefore('_').substringBefore('-')
            byKey.getOrPut(key) { mutableListOf() }.add(q)
        }
        val queues = byKey.values.map { ArrayDeque(it.shuffled()) }.shuffled()
        return roundRobin(queues)
    }

    /** Each round takes one entry from every non-empty queue, in shuffled order, until all are empty. */
    private fun roundRobin(queues: List<ArrayDeque<Entry>>): MutableList<Entry> {
        val out = mutableListOf<Entry>()
        while (queues.any { it.isNotEmpty() }) {
            for (queue in queues.filter { it.isNotEmpty() }.shuffled()) {
                out.add(queue.removeFirst())
            }
        }
        return out
    }
}
