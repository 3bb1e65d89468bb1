package com.zalvetro.pro

import androidx.compose.runtime.DisposableEffectResult

private class VisibilityDisposable(private val visibility: (Boolean) -> Unit) :
    DisposableEffectResult {
    /**
     * Leaving composition always reports false, so the visibility callback ends in the hidden
     * state.
     */
    override fun dispose() = visibility(false)
}
