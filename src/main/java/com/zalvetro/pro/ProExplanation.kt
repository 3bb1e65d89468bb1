/*
 * Bundles an explanation's short answer and rule with lists of traps and comparisons; correction
 * and mnemonic may be null.
 */
package com.zalvetro.pro

data class ProExplanation(
    val shortAnswer: String,
    val rule: String,
    val traps: List<ProExplanationTrap>,
    val correction: String?,
    val mnemonic: String?,
    val comparisons: List<ProExplanationComparison>,
)
