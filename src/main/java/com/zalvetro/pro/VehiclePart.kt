/*
 * Immutable record of one part's labels, description, checks and category.
 */
package com.zalvetro.pro

data class VehiclePart(
    val id: String,
    val zh: String,
    val it: String,
    val description: String,
    val categoryZh: String? = null,
    val checksZh: List<String> = emptyList(),
    val confusionZh: String? = null
) {
    /**
     * A null or blank categoryZh yields the fixed default label.
     */
    val category: String get() = categoryZh?.takeIf { it.isNotBlank() } ?: "认识部件"
}
