/*
 * Adapts a lifecycle observer into a Compose dispose result, so disposing the effect removes that
 * observer from its lifecycle.
 */
package com.zalvetro.pro

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

private class ProWeChatQrObserverDisposable(private val lifecycle: Lifecycle, private val observer: LifecycleEventObserver): DisposableEffectResult {override fun dispose() = lifecycle.removeObserver(observer)}
