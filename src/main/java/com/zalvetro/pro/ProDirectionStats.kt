/*
 * Summarises a list of records into counts, whole-number percent accuracy, a trailing streak and
 * mean response time.
 */
package com.zalvetro.pro

data class ProDirectionStats(val records: List<ProDirectionRecord>) {
    val total: Int get() = records.size
    val correct: Int get() = records.count { it.correct }
    /**
     * Integer division truncates: 2 correct of 3 gives 66.
     */
    val accuracy: Int get() = if (total == 0) 0 else correct * 100 / total
    /**
     * Counts back from the last record to the first wrong one: right, wrong, right, right gives 2.
     */
    val streak: Int get() = records.asReversed().takeWhile { it.correct }.size
    val averageResponseMillis: Double
        get() = if (total == 0) 0.0 else records.map { it.responseMillis.toDouble() }.average()
}
