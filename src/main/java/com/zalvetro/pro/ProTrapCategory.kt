/*
 * Module-internal value grouping a list of words under a title and subtitle.
 */
package com.zalvetro.pro

internal data class ProTrapCategory(
    val title: String,
    val subtitle: String,
    val words: List<String>
)
