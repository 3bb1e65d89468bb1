/*
 * Exposes a named SharedPreferences boolean as Compose state. Assigning to it saves the new value,
 * and changes made to that key elsewhere update the state.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberProBooleanPreference(
    name: String,
    key: String,
    defaultValue: Boolean
): MutableState<Boolean> {
    val context = LocalContext.current
    val preferences = remember(context, name) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }
    val observed = remember(preferences, key) {
        // The stored value is read only once here; later changes reach this state through the
        // listener.
        mutableStateOf(preferences.getBoolean(key, defaultValue))
    }
    // The listener is unregistered on dispose, and it is re-registered whenever the preferences or
    // the key change.
    DisposableEffect(preferences, key) {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { changedPreferences, changedKey ->
            if (changedKey == key) {
                observed.value = changedPreferences.getBoolean(key, defaultValue)
            }
        }
        preferences.registerOnSharedPreferenceChangeListener(listener)
        onDispose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }
    return remember(preferences, key) {
        object : MutableState<Boolean> {
            override var value: Boolean
                get() = observed.value
                set(value) {
                    // The state is updated before saving so the UI recomposes at once; apply()
                    // then saves the value asynchronously.
                    observed.value = value
                    preferences.edit().putBoolean(key, value).apply()
                }

            override fun component1(): Boolean = value

            /**
             * The destructured setter assigns through value, so it also persists the new value.
             */
            override fun component2(): (Boolean) -> Unit = { value = it }
        }
    }
}
