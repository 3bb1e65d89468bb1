/*
 * Effect cleanup result that reports visibility false when its effect is disposed.
 */
package com.zalvetro.pro

import androidx.compose.runtime.DisposableEffectResult

internal class ProCapMainScreenDisposable(
    private val visibility: (Boolean) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        visibility(false)
    }
}
