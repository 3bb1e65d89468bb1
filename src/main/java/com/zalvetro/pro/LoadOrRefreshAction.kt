/*
 * Picks the catalog loading path: play.load() when a ProPlayBilling exists, else CatalogLoadAction
 * run through account.run.
 */
package com.zalvetro.pro

import kotlinx.coroutines.CoroutineScope

internal class LoadOrRefreshAction(
    private val play: ProPlayBilling?,
    private val account: ProDirectAccount
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With play null, loading falls back to the account's payment catalog.
        if (play != null) {
            play.load()
        } else {
            account.run(CatalogLoadAction(account))
        }
    }
}
