/*
 * Suspend function object that calls account.loadPaymentCatalog(); LoadOrRefreshAction passes it
 * to account.run.
 */
package com.zalvetro.pro

internal class CatalogLoadAction(
    private val account: ProDirectAccount
) : suspend () -> Unit {
    override suspend fun invoke() {
        account.loadPaymentCatalog()
    }
}
