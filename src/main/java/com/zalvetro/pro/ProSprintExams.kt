package com.zalvetro.pro

data class ProSprintExams(
    val attempts: List<ProSprintAttempt>
) {
    /**
     * Recounted on every read; 0 when attempts is empty.
     */
    val passedCount: Int
        get() = attempts.count { it.passed }
}
