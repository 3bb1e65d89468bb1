package com.zalvetro.pro

import androidx.compose.runtime.DisposableEffectResult

private class VisibilityDisposable(private val onVisibility: (Boolean) -> Unit) : DisposableEffectResult {
    /**
     * Leaving composition, or a key change, reports the content as not visible.
     */
    override fun dispose() = onVisibility(false)
}
