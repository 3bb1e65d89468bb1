/*
 * Removes a shared preference change listener when its disposable effect ends, so that listener
 * stops getting updates once it leaves composition.
 */
package com.zalvetro.pro

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult

class ProAITeacherPreferenceDisposable(
    private val preferences: SharedPreferences,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener
) : DisposableEffectResult {
    override fun dispose() {
        this.preferences.unregisterOnSharedPreferenceChangeListener(this.listener)
    }
}
