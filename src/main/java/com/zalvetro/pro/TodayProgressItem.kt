package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Lazy list item with today's team progress and a button to continue practising.
internal class TodayProgressItem(
    private val dashboard: ProStudyTeamDashboard,
    private val onContinuePractice: () -> Unit
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Skips only when bit 0x10 is set, bit 0x01 is clear and skipping is allowed; itemScope is
        // never read.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -600094329, changed, -1,
                "com.zalvetro.pro.ProStudyTeamScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProStudyTeamScreen.kt:159)"
            )
        }
        // The dashboard and continue callback pass through unchanged, with no change flags.
        TodayTeamProgressCard(dashboard, onContinuePractice, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
