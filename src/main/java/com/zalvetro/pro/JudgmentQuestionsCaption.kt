/*
 * Shows a small gray caption listing every distinct sourceVersion among the given questions,
 * sorted and joined with " / ".
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class JudgmentQuestionsCaption(private val questions: List<ProQuestion>) {
    @Composable
    fun LazyItemScope.Content() {
        // Example: versions B, A, B become A, B after distinct and sorted; an empty question list
        // leaves the version part blank.
        val versions = questions
            .map { it.sourceVersion }
            .distinct()
            .sorted()
        ProChineseText(
            text = "全题库提取单词与连续 2～5 词 · 版本：${versions.joinToString(" / ")}",
            color = Color.Gray,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
