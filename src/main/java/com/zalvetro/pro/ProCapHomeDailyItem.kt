/*
 * Builds the home list's daily card for one track. The completed and target counts come from the
 * shared progress. Accuracy, readiness and the mascot flag are passed through as they are.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ProCapHomeDailyItem(
    private val progress: ProPracticeProgress,
    private val track: ProTrack,
    private val accuracy: Int,
    private val readiness: Int,
    private val scroll: LazyListState,
    private val start: (String) -> Unit,
    private val mascot: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
                    // This is read on every composition and is not remembered, so the card shows a
                    // fresh count each time the item recomposes.
                    val dailyDone = progress.dailyCompleted(track)
                    // isScrollInProgress is negated, so the card gets true only while the list is
                    // standing still; start("daily") is remembered on start.
                    ProHomeDailyCard(
                        dailyDone,
                        progress.dailyTarget(track),
                        accuracy,
                        readiness,
                        track,
                        mascot.value,
                        !scroll.isScrollInProgress,
                        remember(start) { { start("daily") } },
                    )
    }
}
