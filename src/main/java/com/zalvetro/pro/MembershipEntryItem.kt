/*
 * Renders a MembershipEntry for a lazy-list item from the stored active flag and expiry text.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MembershipEntryItem(
    private val active: Boolean,
    private val expiry: String,
    private val onFeature: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // A click reports the fixed feature key "membership" to onFeature.
        MembershipEntry(active = active, expiry = expiry) { onFeature("membership") }
    }
}
