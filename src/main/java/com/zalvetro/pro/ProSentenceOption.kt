/*
 * One skeleton option, with errorTag allowed to be null.
 */
package com.zalvetro.pro

data class ProSentenceOption(
    val id: String,
    val text: String,
    val correct: Boolean,
    val errorTag: String?,
)
