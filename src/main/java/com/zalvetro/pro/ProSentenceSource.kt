/*
 * Pairs an Italian sentence with its answer choices, correct key and explanation.
 */
package com.zalvetro.pro

data class ProSentenceSource(
    val id: String,
    val italianText: String,
    val signature: String,
    val answers: List<ProSentenceAnswer>,
    val correctKey: String,
    val simpleExplanation: String
)
