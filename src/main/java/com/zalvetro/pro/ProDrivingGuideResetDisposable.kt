/*
 * Returned from a DisposableEffect, so disposal unregisters the listener from the resets
 * preferences and no change callback outlives the composition.
 */
package com.zalvetro.pro

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult

private class ProDrivingGuideResetDisposable(
    private val resets: SharedPreferences,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener
) : DisposableEffectResult {
    override fun dispose() {
        resets.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
