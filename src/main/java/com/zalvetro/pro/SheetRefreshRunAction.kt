/*
 * Suspending action that refreshes the account inside account.run, the same call ObserverRunAction
 * makes.
 */
package com.zalvetro.pro

internal class SheetRefreshRunAction(
    private val account: ProDirectAccount
) {
    suspend operator fun invoke() {
        account.run { account.refresh() }
    }
}
