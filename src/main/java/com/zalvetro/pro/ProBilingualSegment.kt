package com.zalvetro.pro

/**
 * One Italian sentence of a lesson with its Chinese draft; questionId and questionSignature tie it
 * to the official question it comes from.
 */
data class ProBilingualSegment(
    val italian: String,
    val chineseDraft: String,
    val humanReviewed: Boolean,
    val questionId: String?,
    val questionSignature: String?,
)
