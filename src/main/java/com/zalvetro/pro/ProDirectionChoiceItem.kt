/*
 * Renders the two answer buttons for one direction prompt and turns the first tap into a
 * ProDirectionRecord passed to progress.recordDirection on the given track. The state holders
 * selected, attemptId, index and startedAt are passed in and shared with
 * ProDirectionFeedbackContent, which resets them for the next prompt. This item only reads them,
 * except that it sets selected once per attempt. After recording, it calls changed so the caller
 * can react.
 */
package com.zalvetro.pro

import android.os.SystemClock
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class ProDirectionChoiceItem(
    private val prompt: DirectionPrompt,
    private val selected: MutableState<String?>,
    private val progress: ProPracticeProgress,
    private val track: ProTrack,
    private val attemptId: MutableState<String>,
    private val index: MutableIntState,
    private val startedAt: MutableLongState,
    private val changed: () -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Each pair maps an answer key, which is compared against prompt.answer, to the label
            // shown on the button. weight(1f) gives both buttons an equal share of the row.
            listOf("左" to "←  sinistra", "右" to "destra  →").forEach { (answer, label) ->
                val containerColor = when {
                    selected.value == null -> primaryBlue
                    answer == prompt.answer -> successGreen
                    selected.value == answer -> Color(0xFFE94253)
                    else -> proDirectionSecondaryText
                }
                // The remember keys are the holder objects, not their values, so the lambda reads
                // current values at click time.
                Button(
                    onClick = remember(
                        selected,
                        answer,
                        progress,
                        track,
                        attemptId,
                        index,
                        prompt,
                        startedAt,
                        changed
                    ) {
                        {
                    // This guard records at most once per attempt, even if a second tap arrives
                    // before recomposition disables both buttons.
                    if (selected.value == null) {
                        selected.value = answer
                        // The modulo keeps promptIndex inside directionPrompts. For example, index
                        // 7 with 5 prompts records 2. The response time subtracts startedAt on the
                        // monotonic elapsedRealtime clock and is clamped at 0, while
                        // answeredAtMillis uses wall-clock time.
                        progress.recordDirection(
                            track,
                            ProDirectionRecord(
                                id = attemptId.value,
                                promptIndex = index.intValue % directionPrompts.size,
                                expected = prompt.answer,
                                selected = answer,
                                responseMillis = (SystemClock.elapsedRealtime() - startedAt.longValue)
                                    .coerceAtLeast(0L),
                                answeredAtMillis = System.currentTimeMillis(),
                            )
                        )
                        // This runs only after the record has been stored.
                        changed()
                    }
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .height(64.dp),
                    enabled = selected.value == null,
                    shape = RoundedCornerShape(18.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = containerColor,
                        disabledContainerColor = containerColor,
                        disabledContentColor = Color.White
                    )
                ) { ProDirectionChoiceLabel(label) }
            }
        }
    }
}
