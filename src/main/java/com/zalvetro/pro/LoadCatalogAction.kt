/*
 * Forwards invoke to the account's loadPaymentCatalog and returns its result unchanged.
 */
package com.zalvetro.pro

internal class LoadCatalogAction(private val account: ProDirectAccount) {
    suspend operator fun invoke() = account.loadPaymentCatalog()
}
