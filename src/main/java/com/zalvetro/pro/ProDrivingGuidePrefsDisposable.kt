/*
 * Returned from a DisposableEffect, so leaving the composition unregisters the listener from the
 * same preferences it was registered on.
 */
package com.zalvetro.pro

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult

internal class ProDrivingGuidePrefsDisposable(
    private val prefs: SharedPreferences,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener
) : DisposableEffectResult {
    override fun dispose() {
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
