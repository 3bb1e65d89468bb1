/*
 * Shows a sentence item's question by passing only its Italian text to SentenceQuestion.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ProSentenceQuestionContent(
    question: ProSentenceSource,
) {
    SentenceQuestion(question.italianText)
}
