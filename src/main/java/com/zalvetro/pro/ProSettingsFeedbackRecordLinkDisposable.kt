/*
 * Unregisters a SharedPreferences change listener when the DisposableEffect that returned this
 * object is disposed, so later preference changes no longer reach it.
 */
package com.zalvetro.pro

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult

internal class ProSettingsFeedbackRecordLinkDisposable(
    private val prefs: SharedPreferences,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener,
) : DisposableEffectResult {

    override fun dispose() {
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
