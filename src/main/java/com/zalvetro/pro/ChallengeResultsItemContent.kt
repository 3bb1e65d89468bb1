/*
 * Renders one leaderboard row. It takes the indexed entry at position i, works out its displayed
 * rank against the full leaderboard list, and draws it in a rounded card with the theme's surface
 * color using ChallengeResultsRankContent.
 */
package com.zalvetro.pro

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal class ChallengeResultsItemContent(
    private val items: List<IndexedValue<ProStudyTeamLeaderboardEntry>>,
    private val leaderboard: List<ProStudyTeamLeaderboardEntry>,
) {

    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, i: Int) {
        val indexed = items[i]
        val index = indexed.index
        val item = indexed.value
        // Tied scores share the rank of the first entry with that score
        val rank = if (index == 0) {
            1
        } else {
            // With leaderboard scores 90, 90, 80 in that order, positions 1 and 2 get ranks 1 and
            // 3. An entry whose score is missing from leaderboard gets rank 0.
            leaderboard.indexOfFirst { it.score == item.score } + 1
        }

        androidx.compose.material3.Surface(
            shape = androidx.compose.foundation.shape.RoundedCornerShape(16.dp),
            color = androidx.compose.material3.MaterialTheme.colorScheme.surface,
        ) {
            ChallengeResultsRankContent(rank, item)
        }
    }
}
