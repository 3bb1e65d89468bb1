/*
 * Ends a Compose DisposableEffect by unregistering the listener from the goal preferences, so
 * later changes no longer reach a disposed composition.
 */
package com.zalvetro.pro

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult

class GoalPreferencesDisposable(
    private val goalPreferences: SharedPreferences,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener,
) : DisposableEffectResult {
    override fun dispose() {
        goalPreferences.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
