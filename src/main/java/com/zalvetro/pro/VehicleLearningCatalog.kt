/*
 * Filters vehicle parts by an optional category and a free-text query, then groups the matches by
 * category. Text is compared after combining marks are stripped and it is trimmed and lowercased,
 * so accents and case don't block a match.
 */
package com.zalvetro.pro

import java.text.Normalizer
import java.util.Locale

internal object VehicleLearningCatalog {
    private fun normalized(value: String): String =
        Normalizer.normalize(value, Normalizer.Form.NFD)
            .replace(Regex("\\p{M}+"), "")
            .trim()
            .lowercase(Locale.ROOT)

    fun categories(parts: List<VehiclePart>): List<String> = parts.map(VehiclePart::category).distinct()

    fun groupedParts(
        parts: List<VehiclePart>,
        query: String,
        category: String?,
    ): Map<String, List<VehiclePart>> {
        // A blank query leaves no tokens, so all() passes every part; otherwise each token must
        // appear in the joined zh, it and category text.
        val tokens = normalized(query).split(Regex("\\s+")).filter(String::isNotEmpty)
        return parts
            .filter { part ->
                (category == null || part.category == category) &&
                    tokens.all { token ->
                        normalized("${part.zh} ${part.it} ${part.category}").contains(token)
                    }
            }
            .groupBy(VehiclePart::category)
    }
}
