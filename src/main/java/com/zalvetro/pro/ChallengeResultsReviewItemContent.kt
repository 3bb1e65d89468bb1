/*
 * Renders the review entry at position i in a rounded card with the theme's surface color. It
 * passes the question map and the entry to ChallengeResultsReviewContent.
 */
package com.zalvetro.pro

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal class ChallengeResultsReviewItemContent(
    private val items: List<ProStudyTeamReviewEntry>,
    private val questionMap: Map<String, ProStudyTeamQuestion>,
) {

    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, i: Int) {
        // items[i] throws if i is outside the list.
        val review = items[i]
        androidx.compose.material3.Surface(
            shape = androidx.compose.foundation.shape.RoundedCornerShape(16.dp),
            color = androidx.compose.material3.MaterialTheme.colorScheme.surface,
        ) {
            ChallengeResultsReviewContent(questionMap, review)
        }
    }
}
