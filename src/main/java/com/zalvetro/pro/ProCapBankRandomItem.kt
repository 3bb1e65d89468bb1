package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// List item with the all-questions card; starting it opens a random practice session.
internal class ProCapBankRandomItem(
    private val catalog: ProCapCatalog,
    private val progress: ProCapProgress,
    private val start: (String) -> Unit,
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Passes the total and seen counts, e.g. 500 questions with 120 seen. Every tap starts a
        // session keyed "random".
        ProAllQuestionsCard(
            catalog.questions.size,
            progress.seen.size,
            { start("random") },
        )
    }
}
