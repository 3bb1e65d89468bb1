/*
 * Suspends until the account's trial call returns; the run block adds nothing else.
 */
package com.zalvetro.pro

internal suspend fun startTrial(account: ProDirectAccount) {
    account.run {
        account.trial()
    }
}
