package com.zalvetro.pro

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Only navigation is remembered; the count is recomputed on each recomposition.
 */
@Composable
private fun ProCapHistoryItem(
    p: ProCapProgress,
    routeState: MutableState<String>,
) = CapAction("考试记录", "${p.history.size} 次", remember(routeState) { { routeState.value = "history" } })
