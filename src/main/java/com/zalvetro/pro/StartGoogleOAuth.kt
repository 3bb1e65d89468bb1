/*
 * Suspends while the account starts OAuth with the provider key "google".
 */
package com.zalvetro.pro

internal suspend fun startGoogleOAuth(account: ProDirectAccount) {
    account.run {
        account.startOAuth("google")
    }
}
