/*
 * Renders ProfileTitle as a lazy-list item; its click passes the key "settings" to onFeature.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProfileTitleItem(private val onFeature: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ProfileTitle { onFeature("settings") }
    }
}
