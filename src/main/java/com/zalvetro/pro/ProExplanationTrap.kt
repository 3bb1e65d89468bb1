/*
 * Groups a trap's kind, cue and explanation as plain strings.
 */
package com.zalvetro.pro

data class ProExplanationTrap(
    val kind: String,
    val cue: String,
    val explanation: String,
)
