/*
 * Feedback block shown after a choice. It compares the selected value with the hint's Chinese text
 * to pick the right or wrong line, then shows the word pair and two fixed notes.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

internal class ResultFeedback(
    private val current: LanguageHint,
    private val selectedState: MutableState<String?>,
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        ProChineseText(
            text = if (selectedState.value == current.chinese) "✓ 答对了" else "× 这次选错了",
            fontWeight = FontWeight.Bold,
        )
        // Shows the Italian word and then its Chinese text, joined by a full-width colon.
        ProChineseText("${current.italian}：${current.chinese}")
        ProChineseText(
            text = "已安排本机复习。原题是否正确仍以官方答案为准。",
            style = MaterialTheme.typography.bodySmall,
        )
        ProChineseText("回到真实题目", style = MaterialTheme.typography.titleMedium)
    }
}
