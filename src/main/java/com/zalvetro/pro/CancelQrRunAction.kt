/*
 * Suspending action that cancels the given QR payment on the account through account.run.
 */
package com.zalvetro.pro

internal class CancelQrRunAction(
    private val account: ProDirectAccount,
    private val payment: ProNativeQrPayment
) {
    suspend operator fun invoke() {
        account.run { account.cancelQr(payment) }
    }
}
