/*
 * Suspending action that refreshes the account, passing the call through account.run.
 */
package com.zalvetro.pro

internal class ObserverRunAction(
    private val account: ProDirectAccount
) {
    suspend operator fun invoke() {
        account.run { account.refresh() }
    }
}
