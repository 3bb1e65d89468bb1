/*
 * Reports the exam as inactive by calling onExamActive(false) when its disposable effect is
 * disposed.
 */
package com.zalvetro.pro

import androidx.compose.runtime.DisposableEffectResult

internal class ProCapExamActiveDisposer(
    private val onExamActive: (Boolean) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        onExamActive(false)
    }
}
