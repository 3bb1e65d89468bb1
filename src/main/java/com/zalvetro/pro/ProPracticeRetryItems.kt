/*
 * Small composables each draw one row of the retry page and share two MutableState holders passed
 * in by the caller. The pending holder keeps the staged true/false choice, and the answer holder
 * keeps the confirmed one. Tapping a choice changes only pending. The confirm button copies
 * pending into answer, and feedback appears only once answer is non-null, comparing it with
 * question.answer. The other pieces show fixed texts, the official number, the image, the Italian
 * stem, the explanation and the Chinese translation.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The pieces of the retry page (ProPracticeRetryLazyContent): the question once more, answered
// again without touching the recorded answer or the wrong list.

@Composable
internal fun ProPracticeRetryHeader(onClose: () -> Unit) {
    // The title takes all remaining width through its weight, which pushes the close icon to the
    // end of the row.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        ProChineseText("再做一遍", Modifier.weight(1f), color = profileText, fontSize = 20.sp, fontWeight = FontWeight.Black)
        IconButton(onClick = onClose) { ProChineseIcon(Icons.Rounded.Close, "关闭", tint = profileSecondary) }
    }
}

@Composable
internal fun ProPracticeRetryUnsavedNote() {
    ProChineseText("这道题之前的作答已记录，但没有保存所选答案。", color = profileSecondary, fontSize = 13.sp)
}

@Composable
internal fun ProPracticeRetrySelfCheckNote() {
    ProChineseText("这次作答只用来自查，不改变练习记录。", color = textBlue, fontSize = 13.sp, fontWeight = FontWeight.Bold)
}

@Composable
internal fun ProPracticeRetryOfficialNumber(question: ProQuestion) {
    ProChineseText("官方题号 ${question.officialNumber}", color = profileSecondary, fontSize = 12.sp)
}

@Composable
internal fun ProPracticeRetryImage(imagePath: String) {
    ProOfficialQuestionImage(imagePath, "官方题目图片", Modifier.fillMaxWidth().height(210.dp))
}

@Composable
internal fun ProPracticeRetryItalian(question: ProQuestion) {
    ProChineseText(question.italian, color = profileText, fontSize = 22.sp, lineHeight = 31.sp, fontWeight = FontWeight.Black)
}

/** The two answers; the staged one is drawn filled. */
@Composable
internal fun ProPracticeRetryChoices(pending: MutableState<Boolean>) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Each choice writes only pending, so tapping never records an answer or changes feedback
        // already shown.
        PracticeChoice(true, pending.value, Modifier.weight(1f)) { pending.value = true }
        PracticeChoice(false, pending.value, Modifier.weight(1f)) { pending.value = false }
    }
}

@Composable
internal fun ProPracticeRetryConfirmButton(answer: MutableState<Boolean?>, pending: MutableState<Boolean>) {
    // Each press copies the staged value again, so changing the choice and confirming once more
    // replaces the shown feedback.
    Button(onClick = { answer.value = pending.value }, modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp)) { ProChineseText("确认作答") }
}

@Composable
internal fun ProPracticeRetryFeedback(question: ProQuestion, answer: MutableState<Boolean?>) {
    // Nothing is drawn until an answer has been confirmed.
    val given = answer.value ?: return
    val correct = given == question.answer
    val accent = if (correct) successGreen else errorRed
    // For example, confirming true on a question whose answer is false gives correct = false and
    // an errorRed accent; the summary uses the question's first track.
    ProAnswerFeedbackSummary(correct, question, accent, false, question.tracks.first(), null, emptyList(), given, "")
}

@Composable
internal fun ProPracticeRetryExplanation(question: ProQuestion) {
    // When the question has no explanation, a plain note is shown instead.
    question.explanation?.let { ProExplanationContent(it) }
        ?: ProChineseText("本题暂未提供详细解析。", color = profileSecondary, fontSize = 13.sp)
}

@Composable
internal fun ProPracticeRetryChinese(question: ProQuestion) {
    // The translation line is omitted when the Chinese text is null or blank.
    question.chinese?.takeIf { it.isNotBlank() }?.let { ProChineseText(it, color = profileSecondary, fontSize = 15.sp) }
}

@Composable
internal fun ProPracticeRetryBackButton(onClose: () -> Unit) {
    OutlinedButton(onClick = onClose, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) { ProChineseText("回到练习") }
}
