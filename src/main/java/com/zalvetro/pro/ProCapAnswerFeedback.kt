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
    // Text and colour use the same comparison, so a right answer always shows green and a wrong
    // one red.
    ProChineseText(
        if (capAnswer.value == cap.correctOptionKey) "✓ 答对了，理解选项更重要" else "没关系，我们一起看正确选项",
        color = if (capAnswer.value == cap.correctOptionKey) successGreen else errorRed,
        fontWeight = FontWeight.Bold)
    ProChineseText("你选择了 ${capAnswer.value} · 正确答案 ${cap.correctOptionKey}")
}
