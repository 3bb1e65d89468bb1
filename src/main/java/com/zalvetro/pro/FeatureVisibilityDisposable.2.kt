package com.zalvetro.pro

import androidx.compose.runtime.DisposableEffectResult

private class FeatureVisibilityDisposable(
    private val featureVisibility: (Boolean) -> Unit,
) : DisposableEffectResult {
    /**
     * Marks the feature hidden whenever the effect leaves composition or restarts.
     */
    override fun dispose() {
        featureVisibility(false)
    }
}
