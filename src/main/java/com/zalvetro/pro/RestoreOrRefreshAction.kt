/*
 * Restore handler: calls play.restore() when a ProPlayBilling exists, otherwise runs
 * AccountRefreshAction through account.run.
 */
package com.zalvetro.pro

import kotlinx.coroutines.CoroutineScope

internal class RestoreOrRefreshAction(
    private val play: ProPlayBilling?,
    private val account: ProDirectAccount
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Same null check as RestoreButtonLabel, so the label shown matches the action taken.
        if (play != null) {
            play.restore()
        } else {
            account.run(AccountRefreshAction(account))
        }
    }
}
