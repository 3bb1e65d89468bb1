/*
 * Effect result that reports visibility false when its Compose effect is disposed.
 */
package com.zalvetro.pro

import androidx.compose.runtime.DisposableEffectResult

private class ProPracticeCompletionDisposable(
    private val visibility: (Boolean) -> Unit,
) : DisposableEffectResult {
    override fun dispose() = visibility(false)
}
