/*
 * Renders a SupportCard for a lazy-list item, passing the stored track and the contact and review
 * callbacks straight through; the scope argument is unused.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SupportCardItem(
    private val track: ProTrack,
    private val onContact: () -> Unit,
    private val onReview: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SupportCard(
            track = track,
            onContact = onContact,
            onReview = onReview,
        )
    }
}
