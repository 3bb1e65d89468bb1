/*
 * Effect cleanup that calls the visibility callback with false when the effect is disposed.
 */
package com.zalvetro.pro

import androidx.compose.runtime.DisposableEffectResult

class FeatureVisibilityDisposable(
    private val featureVisibility: (Boolean) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        featureVisibility(false)
    }
}
