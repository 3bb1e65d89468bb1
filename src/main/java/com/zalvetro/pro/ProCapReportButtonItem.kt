/*
 * Supplies a lazy-list item that shows ProQuestionReportButton for q. The button's callback writes
 * its flag into showingReport, so the enclosing code can react to it.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ProCapReportButtonItem(
    private val q: ProCapQuestion,
    private val showingReport: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ProQuestionReportButton(ProFeedbackSubject(q), { showingReport.value = it })
    }
}
