/*
 * Non-suspending action that tells the account to dismiss its QR.
 */
package com.zalvetro.pro

internal class DismissQrAction(
    private val account: ProDirectAccount
) {
    operator fun invoke() {
        account.dismissQr()
    }
}
