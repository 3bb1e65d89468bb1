/*
 * Unregisters the given listener from the preferences when the owning DisposableEffect leaves
 * composition, so later preference changes are no longer delivered.
 */
package com.zalvetro.pro

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult

class ProfilePrefsDisposable(
    private val prefs: SharedPreferences,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener,
) : DisposableEffectResult {
    override fun dispose() {
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
