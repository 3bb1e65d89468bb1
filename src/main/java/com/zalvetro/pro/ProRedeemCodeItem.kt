/*
 * Supplies the redeem-code section as a lazy-list item, passing the account through; the item
 * scope is unused.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProRedeemCodeItem(
    private val account: ProDirectAccount,
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(item: LazyItemScope) {
        val account = account
        ProRedeemCodeSection(account = account)
    }
}
