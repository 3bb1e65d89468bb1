/*
 * Effect cleanup that calls the visibility callback with false when the effect is disposed.
 */
package com.zalvetro.pro

import androidx.compose.runtime.DisposableEffectResult

private class VisibilityDisposable(private val visibility: (Boolean) -> Unit) : DisposableEffectResult {
    override fun dispose() {
        visibility(false)
    }
}
