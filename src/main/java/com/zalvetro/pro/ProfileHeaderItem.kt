/*
 * Renders a ProfileHeader for a lazy-list item from the captured sign-in and membership flags.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProfileHeaderItem(
    private val signedIn: Boolean,
    private val active: Boolean,
    private val onFeature: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // A click forwards the fixed key "account" to onFeature.
        ProfileHeader(isSignedIn = signedIn, isMember = active) { onFeature("account") }
    }
}
