/*
 * Draws one lazy-list card whose background tint shows whether the current selection matches the
 * prompt's answer: green when it does, red otherwise. The card body comes from
 * ProDirectionFeedbackContent, which receives the shared selection, index, attempt id and
 * start-time state.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal class DirectionCardItem(
    private val prompt: DirectionPrompt,
    private val selected: MutableState<String?>,
    private val index: MutableIntState,
    private val attemptId: MutableState<String>,
    private val startedAt: MutableLongState,
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Surface(
            shape = ProDirectionCardShape,
            color =
                if (selected.value == prompt.answer) {
                    successGreen.copy(alpha = 0.12f)
                } else {
                    errorRed.copy(alpha = 0.12f)
                },
        ) {
            ProDirectionFeedbackContent(prompt, index, selected, attemptId, startedAt)()
        }
    }
}
