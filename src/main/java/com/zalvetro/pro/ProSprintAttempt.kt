/*
 * Holds one sprint exam attempt; questionCount defaults to 0 when not given.
 */
package com.zalvetro.pro

data class ProSprintAttempt(
    val wrongCount: Int,
    val passed: Boolean,
    val questionCount: Int = 0
)
