package com.zalvetro.pro

/**
 * The steps of a mock exam: choosing, answering, the result and its review.
 */
internal enum class ProMockPhase {
    LANDING,
    ACTIVE,
    RESULT,
    REVIEW,
}
