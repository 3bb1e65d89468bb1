package com.zalvetro.pro

data class ProSprintExams(
    val attempts: List<ProSprintAttempt>
) {
    /**
     * Recounted on every read; 0 when attempts is empty.
     */
    val passedCount: Int
        get() = attempts.count { it.passed }

    /**
     * Mean percent of right answers over the attempts with a known question count, rounded down;
     * 0 when there is none.
     */
    val averageScore: Int
        get() = attempts.filter { it.questionCount > 0 }
            .takeIf { it.isNotEmpty() }
            ?.let { scored -> scored.sumOf { (it.questionCount - it.wrongCount).coerceAtLeast(0) * 100 / it.questionCount } / scored.size } ?: 0
}
