package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProReferralCardItem(private val onFeature: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Sends the same "account" key as the profile header tap.
        ProReferralCard { onFeature("account") }
    }
}
