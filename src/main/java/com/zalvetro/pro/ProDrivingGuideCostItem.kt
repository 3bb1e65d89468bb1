/*
 * Renders the guide's cost calculator as one lazy-list item. It hands the calculator the current
 * revision and a save callback, which forwards each changed key and value to proDrivingGuideSave
 * together with this item's context, track, epoch, flags, account and preferences.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import org.json.JSONObject

internal class ProDrivingGuideCostItem(
    private val guide: JSONObject,
    private val prefs: SharedPreferences?,
    private val track: ProTrack,
    private val context: Context,
    private val epoch: String,
    private val malformed: Boolean,
    private val account: ProDirectAccount,
    private val revision: MutableIntState
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Reading intValue here subscribes this item to the revision state, so bumping it
        // recomposes the calculator with the new number.
        val localRevision = revision.intValue
        // Keyed on every captured value, so the same callback instance is reused until one of them
        // changes.
        val onSaved = remember(context, track, epoch, malformed, account, prefs) { { key: String, value: Any -> context.proDrivingGuideSave(track, epoch, malformed, account, prefs, key, value) } }
        ProDrivingGuideCostCalculator(guide, prefs!!, track, localRevision, onSaved)
    }
}
