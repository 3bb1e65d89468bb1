package com.zalvetro.pro

internal fun ProPracticeSnapshot.accuracyText(): String = when {
    // Empty guard avoids division by zero; 10 seen and 3 wrong gives 70%, truncated.
    seenIds.isEmpty() -> "—"
    else -> "${(seenIds.size - wrongIds.size) * 100 / seenIds.size}%"
}
