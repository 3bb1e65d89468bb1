/*
 * Adds one lazy-list item holding the Support settings group, forwarding context, open and track
 * unchanged to its rows.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.graphics.Color

internal fun LazyListScope.supportGroupItem(context: Context, open: (String) -> Unit, track: ProTrack) {
    item {
        ProProfileSettingsGroup("支持", Color(0xFFE9F5FF)) {
            SupportGroupContent(context, open, track)
        }
    }
}
