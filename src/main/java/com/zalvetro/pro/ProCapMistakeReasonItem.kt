/*
 * Supplies a lazy-list item that shows ProFeedbackReasonSelector, with the current choice read
 * from a shared string state and errorRed passed along.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ProCapMistakeReasonItem(
    private val progress: ProPracticeProgress,
    private val q: ProCapQuestion,
    private val state: MutableState<String>
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ProFeedbackReasonSelector(
            state.value,
            errorRed,
            {
                // The reason is saved through progress under q.id before the local state changes,
                // so the shown choice only updates after the save call returns.
                progress.saveCAPMistakeReason(q.id, it)
                state.value = it
            },
            true
        )
    }
}
