package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The referral card as a list item; its sign-in tap goes to onLogin. On the membership page that
 * sets accountOpenState to true (never back to false); on the profile page it sends the same
 * "account" key as the profile header tap.
 */
internal class ProReferralCardItem(
    private val onLogin: () -> Unit
) : @Composable (LazyItemScope) -> Unit{
    constructor(accountOpenState: MutableState<Boolean>) : this(onLogin = { accountOpenState.value = true })

    constructor(onFeature: (String) -> Unit) : this(onLogin = { onFeature("account") })

    @Composable
    override fun invoke(scope: LazyItemScope) {
        ProReferralCard(onLogin)
    }
}
