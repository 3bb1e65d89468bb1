/*
 * Draws one selectable chip for each feedback reason inside a flow row, writing the tapped reason
 * into the shared reason state. Every recomposition reads reasonState.value and compares it with
 * each reason to style the chips, so a change in the selection restyles them. The sendingState
 * flag blocks any change of selection until it is cleared.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class ReasonChipsContent(
    private val subject: ProFeedbackSubject,
    private val sendingState: MutableState<Boolean>,
    private val reasonState: MutableState<ProFeedbackReason>
) {
    @Composable
    operator fun FlowRowScope.invoke() {
        // A subject with no options offers every ProFeedbackReason entry. A subject with options
        // offers only answerQuestion and other, in that order.
        val list = if (subject.options.isEmpty()) ProFeedbackReason.entries else listOf(ProFeedbackReason.answerQuestion, ProFeedbackReason.other)
        // The remembered handler is keyed on the reason, so each chip keeps its own lambda across
        // recompositions. The states are read when the chip is tapped, not when the lambda is
        // built.
        list.forEach { reason ->
            val onSelect = remember(sendingState, reasonState, reason) {
                {
                    // The reason is locked while feedback is being sent
                    if (!sendingState.value) reasonState.value = reason
                }
            }
            val shape = RoundedCornerShape(14.dp)
            // Selection uses equality with the current reason state. Exactly one chip shows as
            // selected when the state holds a reason that is in the list.
            val container = if (reasonState.value == reason) primaryBlue else appBackground
            val border = if (reasonState.value == reason) primaryBlue else cardBorder
            Surface(onClick = onSelect, shape = shape, color = container, border = BorderStroke(1.dp, border)) {
                // Text turns white only on the selected chip, where the fill is primaryBlue.
                val text = if (reasonState.value == reason) Color.White else profileText
                ProChineseText(
                    text = reason.label,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 9.dp),
                    color = text,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
