package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Shows the current error message; dismissing it clears the message.
internal class ErrorMessageItem(
    private val text: String,
    private val message: MutableState<String?>
) : (LazyItemScope, Composer, Int) -> Unit {
    /**
     * The cast below holds because the group only stores the dismiss lambda.
     */
    @Suppress("UNCHECKED_CAST")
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
                -1413407770, changed, -1,
                "com.zalvetro.pro.ProStudyTeamScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProStudyTeamScreen.kt:236)"
            )
        }
        // Remembered once, without keys.
        composer.startReplaceGroup(659345040)
        // No keys: the handler is built once for this slot and keeps the message state captured
        // then.
        var onDismiss = composer.rememberedValue()
        if (onDismiss === Composer.Empty) {
            onDismiss = { message.value = null }
            composer.updateRememberedValue(onDismiss)
        }
        composer.endReplaceGroup()
        // Dismissing only clears message; text is whatever was passed in when this item was built.
        ErrorMessage(
            text = text, onDismiss = onDismiss as () -> Unit, composer, 48
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
