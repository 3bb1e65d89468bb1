/*
 * Private suspend wrapper that asks the given account to load its social providers.
 */
package com.zalvetro.pro

private suspend fun loadSocialProviders(account: ProDirectAccount) {
    account.loadSocialProviders()
}
