/*
 * Same shape as ProDailyChoicePlan, but holding ProQuestion items instead.
 */
package com.zalvetro.pro

data class ProDailyPlan(
    val questions: List<ProQuestion>,
    val blocks: List<ProDailyPlanBlock>,
    val reasons: Map<String, ProDailyReason>,
)
