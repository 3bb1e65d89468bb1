/*
 * Builds the three-figure summary card. With no entry open it shows run count, passes and average
 * mistakes; with an entry open it shows correct answers, mistakes and formatted time.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProExamHistorySummaryItem(
    private val detail: ProMockHistoryEntry?,
    private val history: List<ProMockHistoryEntry>
) {
    @Composable
    fun LazyItemScope.Content() {
        ProExamHistorySummary(
            title = detail?.let { "本次结果" } ?: "本机记录",
            values = if (detail == null) {
                // The average uses integer division, so 3 and 4 mistakes over 2 runs show 3. The
                // empty check avoids dividing by zero.
                listOf(
                    "次数" to history.size.toString(),
                    "通过" to history.count { it.passed }.toString(),
                    "平均错" to (
                        if (history.isEmpty()) 0
                        else history.sumOf { it.mistakeCount } / history.size
                    ).toString()
                )
            } else {
                listOf(
                    "正确" to detail.correctCount.toString(),
                    "错题" to detail.mistakeCount.toString(),
                    "用时" to examHistoryTime(detail.usedSeconds)
                )
            }
        )
    }
}
