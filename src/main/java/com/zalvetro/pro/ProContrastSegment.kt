/*
 * Holds one piece of compared text and a flag marking whether it differs.
 */
package com.zalvetro.pro

data class ProContrastSegment(
    val text: String,
    val isDifferent: Boolean,
)
