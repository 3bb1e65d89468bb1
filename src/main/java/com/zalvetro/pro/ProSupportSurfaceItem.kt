/*
 * Lazy-list item that wraps the support form in a rounded, bordered card, passing along the note,
 * saved-flag and stored-text states plus the preferences and track.
 */
package com.zalvetro.pro

import android.content.SharedPreferences
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

internal class ProSupportSurfaceItem(
    private val noteState: MutableState<String>,
    private val savedState: MutableState<Boolean>,
    private val storedState: MutableState<String>,
    private val prefs: SharedPreferences,
    private val track: ProTrack
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Surface(
                shape = RoundedCornerShape(24.dp),
                color = cardBackground,
                border = BorderStroke(1.dp, cardBorder),
                content = { SupportForm(noteState, savedState, storedState, prefs, track)() }
        )
    }
}
