/*
 * Lazy-list item showing the home access card; its click sets the caller's homeFeature state to
 * "membership".
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class HomeFeatureItem(
    val homeFeature: MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        ProHomeAccessCard({ homeFeature.value = "membership" })
    }
}
