/*
 * On dispose, marks the practice page hidden, and marks the feature hidden only when this is a
 * root page.
 */
package com.zalvetro.pro

import androidx.compose.runtime.DisposableEffectResult

internal class ProCapPageVisibilityDisposer(
    private val practiceVisibility: (Boolean) -> Unit,
    private val rootPage: Boolean,
    private val featureVisibility: (Boolean) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        practiceVisibility(false)
        if (rootPage) featureVisibility(false)
    }
}
