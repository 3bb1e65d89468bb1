/*
 * Lazy-list item adapter: invoking it with any LazyItemScope just renders ProMembershipLanguage
 * for the stored track.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProMembershipLanguageItem(
    private val track: ProTrack
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ProMembershipLanguage(track)
    }
}
