/*
 * Exposes today's answered, correct and accuracy counts by looking up dailyRecords under the
 * current local date's ISO string, with each falling back to 0 when no entry exists.
 */
package com.zalvetro.pro

import java.time.LocalDate

internal data class ProRecordSnapshot(
    val dailyRecords: Map<String, ProRecordDay>
) {
    val todayAnswered: Int get() = dailyRecords[LocalDate.now().toString()]?.answered ?: 0
    val todayCorrect: Int get() = dailyRecords[LocalDate.now().toString()]?.correct ?: 0
    val todayAccuracy: Int get() = dailyRecords[LocalDate.now().toString()]?.accuracy ?: 0
}
