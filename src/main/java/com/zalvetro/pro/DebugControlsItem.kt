/*
 * Holds a composable lambda and runs it when invoked with a LazyItemScope, which it ignores.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class DebugControlsItem(private val debugControls: @Composable () -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        debugControls()
    }
}
