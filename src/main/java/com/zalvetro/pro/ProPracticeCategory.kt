package com.zalvetro.pro

/**
 * Equality and hashing compare every field, nested subcategories included; duplicate question ids
 * collapse.
 */
data class ProPracticeCategory(
    val id: String,
    val titleZh: String,
    val titleIt: String,
    val themeTitle: String,
    val position: Int,
    val questionIds: Set<String>,
    val trackCodes: Set<ProTrack>,
    /** Optional icon key; null when none is set. */
    val iconKey: String? = null,
    /** Nested categories; empty means a leaf node. */
    val subcategories: List<ProPracticeCategory> = emptyList(),
)
