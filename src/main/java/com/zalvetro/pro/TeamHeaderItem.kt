package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Lazy list item with the team header card.
internal class TeamHeaderItem(
    private val dashboard: ProStudyTeamDashboard
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -1651597488, changed, -1,
                "com.zalvetro.pro.ProStudyTeamScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProStudyTeamScreen.kt:158)"
            )
        }
        // The dashboard is passed unchanged with no change flags, so the card decides for itself
        // whether to redraw.
        TeamHeaderCard(dashboard, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
