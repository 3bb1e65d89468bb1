/*
 * Shows the month's summary card. Only the study-day count is worked out here; the three other
 * figures are displayed exactly as the caller passes them.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MonthSummaryItem(
    private val monthRecords: Map<String, ProRecordDay>,
    private val monthAnswered: Int,
    private val dailyTarget: Int,
    private val completedGoalDays: Int,
    private val monthExamAttempts: Int
) {
    @Composable
    fun LazyItemScope.Content() {
        // A day counts only if its record has answered above zero, so records with 3, 0 and 5 give
        // 2 study days.
        val studyDays = monthRecords.values.count { it.answered > 0 }
        ProRecordSummaryCard(
            "本月学习",
            listOf(
                "学习天数" to studyDays.toString(),
                "总练题" to monthAnswered.toString(),
                "完成 ${dailyTarget} 题" to completedGoalDays.toString(),
                "模拟考试" to monthExamAttempts.toString()
            )
        )
    }
}
