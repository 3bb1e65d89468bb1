package com.zalvetro.pro

/**
 * Suspends until refresh() returns; errors propagate to the caller unhandled.
 */
private suspend fun refreshAccount(account: ProDirectAccount) {
    account.run {
        account.refresh()
    }
}
