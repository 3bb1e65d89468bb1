/*
 * Shows the question's explanation through ProExplanationContent, or a fixed fallback sentence
 * when explanation is null.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.ExplanationItem(question: ProQuestion) {
    question.explanation?.let { ProExplanationContent(it) }
        ?: ProChineseText("这道题的详细解析暂未提供。")
}
