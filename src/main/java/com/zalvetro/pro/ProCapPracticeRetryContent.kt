/*
 * Builds a scrollable retry screen for one ProCap question, showing the question, one card per
 * option, feedback once an answer is set, and a close button. The caller owns the selected key in
 * answer, which is passed to every option card and read here to decide whether feedback appears.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

@Composable
internal fun ProCapPracticeRetryContent(
    question: ProCapQuestion,
    answer: MutableState<String?>,
    context: Context,
    onClose: () -> Unit
) {
    val options = question.options

    LazyColumn(
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            ProCapPracticeRetryQuestion(question = question)
        }
        items(
            count = options.size,
            key = { index -> options[index].key }
        ) { index ->
            val option = options[index]
            ProCapOptionCard(
                option = option,
                answer = answer
            ) {
                // The Context passed in is used only for haptics.
                ProCapAnswerHaptics.perform(context)
            }
        }
        // Feedback is shown only once an option has been picked
        answer.value?.let { selectedKey ->
            item {
                ProCapAnswerFeedback(selectedKey = selectedKey, question = question)
            }
        }
        // The close button is always the last item, whether or not an answer is set.
        item {
            ProCapCloseButton(
                onClick = onClose
            )
        }
    }
}
