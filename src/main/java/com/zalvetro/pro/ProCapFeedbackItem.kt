/*
 * Supplies a lazy-list item that draws ProCapAnswerFeedback for q with the selected answer and
 * reviewConfidence.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProCapFeedbackItem(
    private val q: ProCapQuestion,
    private val selected: String,
    private val isDaily: Boolean,
    private val reviewConfidence: String
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The third argument is the negation of isDaily, so a daily session passes false and any
        // other passes true.
        ProCapAnswerFeedback(q, selected, !isDaily, reviewConfidence)
    }
}
