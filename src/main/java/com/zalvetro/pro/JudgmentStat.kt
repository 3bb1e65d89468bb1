/*
 * Summarizes how the questions containing one term split between true and false answers.
 */
package com.zalvetro.pro

data class JudgmentStat(
    val term: String,
    val meaning: String,
    val indices: List<Int>,
    val trueCount: Int,
    val groupCount: Int = 0,
) {
    /**
     * Example: five indices with trueCount 2 give 3.
     */
    val falseCount: Int get() = indices.size - trueCount
    /** 0 = always true, 1 = always false, 2 = mixed. */
    val band: Int get() = when {
        trueCount == indices.size -> 0
        trueCount == 0 -> 1
        else -> 2
    }
}
