package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Lazy list item with the team header card.
internal class TeamHeaderItem(
    private val dashboard: ProStudyTeamDashboard
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        TeamHeaderCard(dashboard)
    }
}
