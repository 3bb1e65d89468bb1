/*
 * Row content for the exam-date line: it shows a day countdown when daysToExam is set, and a
 * prompt to set the date otherwise.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

private class ExamDaysText(
    private val daysToExam: Long?
) : @Composable (RowScope) -> Unit{
    @Composable
    override fun invoke(columnScope: RowScope) {
        // With daysToExam = 12, the let puts 12 into the countdown text; null skips the let and
        // the elvis picks the prompt.
        ProChineseText(daysToExam?.let { "距离考试还有 $it 天 · 调整" } ?: "设置考试日期（可选）")
    }
}
