package com.zalvetro.pro

data class ProProfileAnswerStats(
    val total: Long,
    val correct: Long,
    val needsReview: Boolean = false
) {
    val accuracy: Int
        get() = if (total == 0L) 0 else ((correct * 100) / total).toInt()

    companion object {
        /**
         * Sums per-day (total, correct) pairs, treating negative totals as zero and clamping
         * each day's correct count to that day's total.
         */
        fun fromDays(days: Iterable<Pair<Int, Int>>): ProProfileAnswerStats {
            // Long sums avoid Int overflow across many days.
            var total = 0L
            var correct = 0L
            for ((inputTotal, inputCorrect) in days) {
                val safeTotal = inputTotal.coerceAtLeast(0).toLong()
                total += safeTotal
                // The upper bound is never negative, so coerceIn cannot throw. For example, (5, 8)
                // adds 5 correct and (-2, 1) adds nothing.
                correct += inputCorrect.coerceIn(0, inputTotal.coerceAtLeast(0)).toLong()
            }
            return ProProfileAnswerStats(total, correct)
        }
    }
}
