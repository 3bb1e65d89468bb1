/*
 * Detaches a lifecycle observer from its owner when a Compose disposable effect ends, so the
 * observer stops receiving lifecycle events once the composable leaves.
 */
package com.zalvetro.pro

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class ObserverDisposer(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
