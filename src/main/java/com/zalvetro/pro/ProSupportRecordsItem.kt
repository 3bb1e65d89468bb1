/*
 * Renders one lazy-list row that shows storedState's current text in an info card, redrawing
 * whenever that state changes.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ProSupportRecordsItem(private val storedState: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ProSupportInfoCard("本机记录", storedState.value)
    }
}
