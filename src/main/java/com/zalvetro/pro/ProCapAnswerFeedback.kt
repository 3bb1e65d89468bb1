/*
 * Renders answer feedback for a CAP question by comparing a selected option key with its correct
 * key. The scoped variant reads the selection from shared state and colours its verdict; the
 * overload takes the key directly.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
fun LazyItemScope.ProCapAnswerFeedback(
    cap: ProCapQuestion,
    capAnswer: MutableState<String?>,
) {
    // Both text and colour use the same equality check, so a null selection counts as wrong.
    ProChineseText(
        if (capAnswer.value == cap.correctOptionKey) "✓ 答对了，理解选项更重要" else "没关系，我们一起看正确选项",
        color = if (capAnswer.value == cap.correctOptionKey) successGreen else errorRed,
        fontWeight = FontWeight.Bold)
    ProChineseText("你选择了 ${capAnswer.value} · 正确答案 ${cap.correctOptionKey}")
}

@Composable
internal fun ProCapAnswerFeedback(selectedKey: String, question: ProCapQuestion) {
    ProChineseText(
        text = if (selectedKey == question.correctOptionKey) "这次答对了，记住判断理由。" else "再看一遍正确选项。",
    )
    ProChineseText(
        text = "正确答案：${question.correctOptionKey}",
        color = successGreen,
    )
}
