package com.zalvetro.pro

/**
 * Private, so these phases are visible only within this file.
 */
private enum class ProMockPhase {
    LANDING,
    ACTIVE,
    RESULT,
    REVIEW,
}
