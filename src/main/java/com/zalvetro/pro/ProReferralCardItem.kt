package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Tapping the referral card sets accountOpenState to true; this item never sets it back to false.
 */
private class ProReferralCardItem(
    private val accountOpenState: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ProReferralCard {
            accountOpenState.value = true
        }
    }
}
