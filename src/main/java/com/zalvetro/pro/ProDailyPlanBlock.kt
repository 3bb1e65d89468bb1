/*
 * Describes one titled plan block: its question count and its reason.
 */
package com.zalvetro.pro

data class ProDailyPlanBlock(
    val title: String,
    val subtitle: String,
    val count: Int,
    val reason: ProDailyReason,
)
