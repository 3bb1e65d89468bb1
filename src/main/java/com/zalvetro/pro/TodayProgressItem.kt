package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Lazy list item with today's team progress and a button to continue practising.
internal class TodayProgressItem(
    private val dashboard: ProStudyTeamDashboard,
    private val onContinuePractice: () -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        TodayTeamProgressCard(dashboard, onContinuePractice)
    }
}
