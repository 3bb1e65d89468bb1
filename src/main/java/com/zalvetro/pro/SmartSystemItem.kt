/*
 * A lazy-list item that renders ProMembershipSmartSystem for the held track. The item scope
 * parameter is unused.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SmartSystemItem(private val track: ProTrack) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        ProMembershipSmartSystem(track)
    }
}
