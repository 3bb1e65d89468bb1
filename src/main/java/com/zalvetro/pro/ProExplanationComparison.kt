/*
 * Pairs two concept strings with text stating their difference.
 */
package com.zalvetro.pro

data class ProExplanationComparison(
    val conceptA: String,
    val conceptB: String,
    val difference: String,
)
