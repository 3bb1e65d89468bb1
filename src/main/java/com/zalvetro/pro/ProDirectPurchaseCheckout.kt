/*
 * Starts a direct-account checkout for the plan's productId, always using the "wechat" channel.
 */
package com.zalvetro.pro

internal suspend fun purchaseCheckout(
    account: ProDirectAccount,
    plan: ProPaymentPlan,
) { account.checkout(plan.productId, "wechat") }
