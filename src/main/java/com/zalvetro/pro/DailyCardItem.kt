/*
 * Presents the daily practice card as a lazy-list item: it takes the track's completed and target
 * counts from the progress object and passes them, with the other values, to ProHomeDailyCard.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DailyCardItem(
    val progress: ProPracticeProgress,
    val track: ProTrack,
    val accuracy: Int,
    val readiness: Int,
    val homeScroll: LazyListState,
    val openDaily: () -> Unit,
    val mascotEnabled: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // isReady is false while the home list scrolls; reading the scroll state here recomposes
        // the card when scrolling starts or stops.
        ProHomeDailyCard(
            completed = progress.dailyCompleted(track),
            target = progress.dailyTarget(track),
            accuracy = accuracy,
            readiness = readiness,
            track = track,
            mascotEnabled = mascotEnabled.value,
            isReady = !homeScroll.isScrollInProgress,
            openDaily = openDaily
        )
    }
}
