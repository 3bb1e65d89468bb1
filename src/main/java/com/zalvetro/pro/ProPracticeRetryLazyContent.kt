/*
 * Shows a retry screen for one question as a padded, evenly spaced lazy list: a header, notes, the
 * official number, an optional image and the Italian text, followed by either answer controls or
 * the result. The list body is remembered with the four constructor values as keys. The answer and
 * pending state holders are passed on to the items, and whether answer.value is null decides which
 * tail of the list is built.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

internal class ProPracticeRetryLazyContent(
    private val onClose: () -> Unit,
    private val question: ProQuestion,
    private val answer: MutableState<Boolean?>,
    private val pending: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        LazyColumn(
            contentPadding = PaddingValues(24.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            content = remember<LazyListScope.() -> Unit>(onClose, question, answer, pending) {
                {
                    item { ProPracticeRetryHeader(onClose) }
                    item { ProPracticeRetryUnsavedNote() }
                    item { ProPracticeRetrySelfCheckNote() }
                    item { ProPracticeRetryOfficialNumber(question) }
                    // An image row is added only when imagePath is non-null, so questions without
                    // a picture have one item fewer.
                    question.imagePath
                        ?.let {
                            item { ProPracticeRetryImage(it) }
                        }
                    item { ProPracticeRetryItalian(question) }
                    // No answer given yet: show the answer controls, otherwise the result
                    if (answer.value == null) {
                        item { ProPracticeRetryChoices(pending) }
                        item { ProPracticeRetryConfirmButton(answer, pending) }
                    } else {
                        item { ProPracticeRetryFeedback(question, answer) }
                        item { ProPracticeRetryExplanation(question) }
                        item { ProPracticeRetryChinese(question) }
                        // Leaving from the result uses the same onClose callback as the header.
                        item { ProPracticeRetryBackButton(onClose) }
                    }
                }
            },
        )
    }
}
