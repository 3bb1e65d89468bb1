/*
 * Holds one purchasable plan: its product ID, term in months and price text.
 */
package com.zalvetro.pro

data class ProPaymentPlan(
    val productId: String,
    val months: Int,
    val displayPrice: String,
)
