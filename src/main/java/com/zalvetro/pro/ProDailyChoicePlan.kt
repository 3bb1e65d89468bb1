/*
 * Bundles a day's ProCapQuestion list with its blocks and string-keyed reasons.
 */
package com.zalvetro.pro

data class ProDailyChoicePlan(
    val questions: List<ProCapQuestion>,
    val blocks: List<ProDailyPlanBlock>,
    val reasons: Map<String, ProDailyReason>,
)
