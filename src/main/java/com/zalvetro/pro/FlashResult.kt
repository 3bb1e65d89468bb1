/*
 * Tallies a flash session: answered, correct and new counts plus wrong ids.
 */
package com.zalvetro.pro

internal data class FlashResult(
    val answered: Int,
    val correct: Int,
    val newWords: Int,
    val wrongIds: List<String>
)
