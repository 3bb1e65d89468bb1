/*
 * Removes a lifecycle observer from its owner when the DisposableEffect that returned this object
 * is disposed, ending its lifecycle events.
 */
package com.zalvetro.pro

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ProSettingsReminderRowsDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {

    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
