/*
 * Renders a row label that either prompts for an exam date or counts whole days from homeDay to
 * that date.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.time.temporal.ChronoUnit

internal class ProCapHomeExamCountdownText(
    private val examDate: MutableState<LocalDate?>,
    private val homeDay: MutableState<LocalDate>
) : @Composable (RowScope) -> Unit{
    @Composable
    override fun invoke(scope: RowScope) {
        val date = examDate.value
        // The count goes negative once homeDay passes the exam; an exam two days before homeDay
        // shows -2.
        ProChineseText(if (date == null) "设置考试日期（可选）" else "距离考试还有 ${
            ChronoUnit.DAYS.between(
                homeDay.value,
                date
            )
        } 天 · 调整")
    }
}
