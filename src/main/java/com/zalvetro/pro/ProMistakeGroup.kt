/*
 * Bundles a titled list of mistake questions into one immutable value.
 */
package com.zalvetro.pro

data class ProMistakeGroup(
    val title: String,
    val questions: List<ProMistakeQuestion>
)
