/*
 * Suspends until the account's refresh call returns; the run block adds nothing else.
 */
package com.zalvetro.pro

internal suspend fun refreshAccount(account: ProDirectAccount) {
    account.run {
        account.refresh()
    }
}
