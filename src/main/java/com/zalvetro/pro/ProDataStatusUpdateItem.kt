/*
 * Lazy-list item that only delegates to ProUpdateControls and adds no content of its own.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ProDataStatusUpdateItem() {
    ProUpdateControls()
}
