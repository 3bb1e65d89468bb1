/*
 * Suspending action that calls the account's refresh without going through account.run.
 */
package com.zalvetro.pro

internal class RefreshAccountAction(
    private val account: ProDirectAccount
) {
    suspend operator fun invoke() {
        account.refresh()
    }
}
