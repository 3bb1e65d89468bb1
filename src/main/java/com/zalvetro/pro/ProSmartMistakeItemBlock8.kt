/*
 * Renders the mistake group at the given index as a topic progress row, passing its questions with
 * the size of the whole wrongQuestions list as total, and a TopicGroupOpenAction remembered per
 * callback and group as the click handler.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class ProSmartMistakeItemBlock8(
    private val items: List<ProMistakeGroup>,
    private val wrongQuestions: List<ProMistakeQuestion>,
    private val onOpenQuestions: (String, List<ProMistakeQuestion>) -> Unit
) {
    @Composable
        operator fun invoke(item: LazyItemScope, index: Int) {
            val group = items[index]
                TopicProgressRow(
                    title = group.title,
                    questions = group.questions,
                    total = wrongQuestions.size,
                    onClick = remember(onOpenQuestions, group) {
                        TopicGroupOpenAction(onOpenQuestions, group)
                    }
                )
        }
}
