package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

// Shown when the user has no team: offers creating a team or joining one.
internal class EmptyTeamItem(
    private val showCreate: MutableState<Boolean>,
    private val showJoin: MutableState<Boolean>
) : (LazyItemScope, Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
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
                534874222, changed, -1,
                "com.zalvetro.pro.ProStudyTeamScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProStudyTeamScreen.kt:150)"
            )
        }
        // The card is emitted first, so it sits above both buttons.
        EmptyTeamCard(composer, 0)

        // Remembered click handler, keyed on showCreate.
        composer.startReplaceGroup(1490415732)
        // Keyed on the state object: a new MutableState instance rebuilds the handler, while value
        // changes do not.
        val createChanged = composer.changed(showCreate)
        var onCreate = composer.rememberedValue()
        if (createChanged || onCreate === Composer.Empty) {
            onCreate = { showCreate.value = true }
            composer.updateRememberedValue(onCreate)
        }
        composer.endReplaceGroup()
        PrimaryTeamButton(
            text = "创建小队",
            onClick = onCreate as () -> Unit,
            null, composer, 6, 4
        )

        // Remembered click handler, keyed on showJoin.
        composer.startReplaceGroup(1490417906)
        // Its own group id keeps this remembered slot apart from the create handler.
        val joinChanged = composer.changed(showJoin)
        var onJoin = composer.rememberedValue()
        if (joinChanged || onJoin === Composer.Empty) {
            onJoin = { showJoin.value = true }
            composer.updateRememberedValue(onJoin)
        }
        composer.endReplaceGroup()
        // Default mask 0x1fc leaves enabled through interactionSource at their defaults.
        OutlinedButton(
            onClick = onJoin as () -> Unit,
            modifier = Modifier.fillMaxWidth(),
            enabled = false, shape = null,
            colors = null, elevation = null, border = null,
            contentPadding = null, interactionSource = null,
            content = `ComposableSingletons$ProStudyTeamScreenKt`.`lambda-3`, composer, 805306416, 0x1fc
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
