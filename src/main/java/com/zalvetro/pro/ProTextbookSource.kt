/*
 * Immutable value pairing a text and boolean answer with track codes and an optional image.
 */
package com.zalvetro.pro

data class ProTextbookSource(
    val id: String,
    val italian: String,
    val sourceVersion: String,
    val trackCodes: List<String>,
    val answer: Boolean,
    val imagePath: String?
)
