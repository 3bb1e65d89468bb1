/*
 * Suspend function object whose call just runs account.refresh(), handed to account.run.
 */
package com.zalvetro.pro

internal class AccountRefreshAction(
    private val account: ProDirectAccount
) : suspend () -> Unit {
    override suspend fun invoke() {
        account.refresh()
    }
}
