/*
 * Calls deleteAccount on the held account from a suspend invoke. The scope argument is unused.
 */
package com.zalvetro.pro

import kotlinx.coroutines.CoroutineScope

internal class DeleteAccountRunner(private val account: ProDirectAccount) {
    suspend operator fun invoke(scope: CoroutineScope) {
        account.run { account.deleteAccount() }
    }
}
