/*
 * Adapts a code redemption into a suspend function of a CoroutineScope; invoking it ignores the
 * scope and hands a new RedeemCodeRequest with the same arguments to account.run.
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class RedeemCodeJob(
    private val account: ProDirectAccount,
    private val value: String,
    private val owner: String,
    private val epoch: Int,
    private val codeState: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        account.run(RedeemCodeRequest(account, value, owner, epoch, codeState))
    }
}
