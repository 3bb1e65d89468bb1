/*
 * Daily plan output: chosen questions, plan blocks and reasons keyed by string.
 */
package com.zalvetro.pro

internal data class DailyResult<T>(
    val questions: List<DailyInput<T>>,
    val blocks: List<ProDailyPlanBlock>,
    val reasons: Map<String, ProDailyReason>
)
