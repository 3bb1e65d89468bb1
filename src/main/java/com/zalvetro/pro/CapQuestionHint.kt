/*
 * Shows Chinese hints for the Italian keywords found in a question and its options, or a fallback
 * tip when none of them appear.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kotlin.text.Regex
import kotlin.text.RegexOption

private class CapQuestionHint(private val question: ProCapQuestion) {
    @Composable
    fun LazyItemScope.Content() {
        // Question and options are joined with spaces so a single regex pass per keyword covers
        // all of them.
        val text = buildString {
            append(question.italian)
            append(" ")
            append(question.options.joinToString(" ") { it.italian })
        }
        // Keep only the hints whose Italian word appears as a whole word in the question or its options
        val triggers = listOf(
            "non 不",
            "mai 从不",
            "sempre 总是",
            "può 可以",
            "deve 必须",
        ).filter { pattern ->
            Regex("(?<![\\p{L}])${Regex.escape(pattern.substringBefore(' '))}(?![\\p{L}])", RegexOption.IGNORE_CASE).containsMatchIn(text)
        }
        // Matches are joined with a middle dot, and case is ignored, so text containing "Non"
        // triggers the hint. "nonno" does not, because the letter after "non" fails the lookahead.
        ProChineseText(
            text = triggers
                .joinToString(" · ")
                .ifEmpty { "先找题目和选项中的车辆与适用条件。" },
        )
    }
}
