/*
 * Renders the summary card for the date held in selectedDate as an item in a lazy list. Figures
 * come from the stored record when one exists, or else from the progress snapshot. Reading
 * selectedDate.value here ties the card to that state during composition.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.time.format.DateTimeFormatter

internal class DaySummaryItem(
    private val today: LocalDate,
    private val selectedRecord: ProRecordDay?,
    private val progress: ProRecordSnapshot,
    private val selectedDate: MutableState<LocalDate>
) {
    @Composable
    fun LazyItemScope.Content() {
        // isToday compares against the today value given at construction, not the current clock,
        // so a card kept past midnight still treats that earlier day as today.
        val isToday = selectedDate.value == today
        // Today gets a fixed label. Any other day is formatted as month, day and weekday, with the
        // weekday name following the default locale.
        val title = if (isToday) "今天" else selectedDate.value.format(DateTimeFormatter.ofPattern("M月d日 EEEE"))
        // Without a stored record, only today falls back to the live progress; other days show zero
        ProRecordSummaryCard(
            title,
            listOf(
                "已练题" to (selectedRecord?.answered ?: if (isToday) progress.todayAnswered else 0).toString(),
                "答对" to (selectedRecord?.correct ?: if (isToday) progress.todayCorrect else 0).toString(),
                "正确率" to "${selectedRecord?.accuracy ?: if (isToday) progress.todayAccuracy else 0}%"
            )
        )
    }
}
