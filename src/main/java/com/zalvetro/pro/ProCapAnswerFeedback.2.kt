package com.zalvetro.pro

import androidx.compose.runtime.Composable

@Composable
private fun ProCapAnswerFeedback(chosen: String, question: ProCapQuestion) {
    // Exact string match on option keys; the correct key shows either way.
    ProChineseText(
        text = if (chosen == question.correctOptionKey) "这次答对了，记住判断理由。" else "再看一遍正确选项。",
    )
    ProChineseText(
        text = "正确答案：${question.correctOptionKey}",
        color = successGreen,
    )
}
