/*
 * Renders a lazy-list item that lets the learner answer the same true/false question a second
 * time. The caller owns lessonRetry, which stays null until a button is tapped and then holds the
 * picked value, so the retry lasts only as long as the caller keeps that state.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight

// One-shot retry of the question; the buttons lock once an answer is picked.
@Composable
private fun LazyItemScope.ProQuestionRetryItem(
    question: ProQuestion,
    lessonRetry: MutableState<Boolean?>
) {
    ProChineseText("再试一次 · 原题巩固", fontWeight = FontWeight.Bold)
    ProChineseText(question.italian)
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        TextButton(onClick = { lessonRetry.value = true }, enabled = lessonRetry.value == null) {
            ProQuestionTrueFalseLabel(true)
        }
        TextButton(onClick = { lessonRetry.value = false }, enabled = lessonRetry.value == null) {
            ProQuestionTrueFalseLabel(false)
        }
    }
    // Feedback appears only after a pick; e.g. tapping FALSO when question.answer is true gives
    // the message to revisit the rules and the explanation.
    lessonRetry.value?.let { answer ->
        ProChineseText(if (answer == question.answer) "这次答对了。再说一遍判断理由。" else "还需要巩固，回看上面的规则和原题解析。")
    }
    ProChineseText("这是本课巩固，不覆盖刚才的作答与错题记录。", style = MaterialTheme.typography.bodySmall)
}
