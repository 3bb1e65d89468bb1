/*
 * Holds a category id and its titleZh text as an immutable value.
 */
package com.zalvetro.pro

data class ProSentenceCategory(
    val id: String,
    val titleZh: String,
)
