/*
 * Redeems a code through the account for the given owner and epoch, then clears the code field; if
 * redeemCode throws, the field keeps its text.
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableState

internal class RedeemCodeRequest(
    private val account: ProDirectAccount,
    private val value: String,
    private val owner: String,
    private val epoch: Int,
    private val codeState: MutableState<String>
) : suspend () -> Unit {
    override suspend fun invoke() {
        account.redeemCode(value, owner, epoch)
        codeState.value = ""
    }
}
