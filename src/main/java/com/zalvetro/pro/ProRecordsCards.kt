/*
 * Draws the cards of the records tab: the exam date and its countdown, the daily target, the goal
 * selector, per-goal progress and the month calendar, plus a button that clears the exam date. The
 * cards only show values and report taps through callbacks. openProRecordsDatePicker is the one
 * piece with behaviour of its own: it shows the platform date dialog and passes back the picked
 * day as text for the caller to store.
 */
package com.zalvetro.pro

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.ChronoUnit

// The cards of the Records tab (ProRecordsScreen).

/** The exam date, or an invitation to set one; a tap opens the date picker. */
@Composable
internal fun ExamDateCard(examDate: LocalDate?, today: LocalDate, onPick: () -> Unit) {
    // The card itself is the tap target, so a tap anywhere on it opens the picker.
    ProCard(onPick, 30.dp) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            ProChineseText("考试日期", color = profileSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            ProChineseText(examDate?.toString() ?: "点这里设置考试日期", color = profileText, fontSize = 22.sp, fontWeight = FontWeight.Black)
            // isBefore leaves today out, so the warning appears only from the day after the exam.
            if (examDate != null && examDate.isBefore(today)) {
                ProChineseText("考试日期已过，可以重新设置。", color = errorRed, fontSize = 13.sp)
            }
        }
    }
}

/** Today's question target of the goal. */
@Composable
internal fun DailyTargetCard(track: ProTrack, dailyTarget: Int) {
    ProCard(corner = 30.dp) {
        Row(Modifier.padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                ProChineseText("每日目标", color = profileSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                ProChineseText(track.label, color = profileText, fontSize = 17.sp, fontWeight = FontWeight.Black)
            }
            ProChineseText("$dailyTarget 题", color = primaryBlue, fontSize = 24.sp, fontWeight = FontWeight.Black)
        }
    }
}

/** The learning goal, switchable here. */
@Composable
internal fun TrackSelectorCard(track: ProTrack, selectTrack: (ProTrack) -> Unit) {
    ProCard(corner = 30.dp) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            ProChineseText("学习目标", color = profileText, fontSize = 20.sp, fontWeight = FontWeight.Black)
            TrackSelector(track, selectTrack)
        }
    }
}

/** Questions practised, still wrong and favourite, for each goal. */
@Composable
internal fun ProgressOverviewCard(learning: ProPracticeProgress) {
    ProCard(corner = 30.dp) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            ProChineseText("学习进度", color = profileText, fontSize = 20.sp, fontWeight = FontWeight.Black)
            // One row per selectable goal; each count is the size of that goal's set of question
            // ids, so a question counts once however often it was answered.
            selectableLearningGoals.forEach { goal ->
                val snapshot = learning.snapshot(goal)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ProChineseText(goal.label, Modifier.weight(1f), profileText, 14.sp, FontWeight.Bold)
                    ProChineseText(
                        "已练 ${snapshot.seenIds.size} · 错题 ${snapshot.wrongIds.size} · 收藏 ${snapshot.favoriteIds.size}",
                        color = profileSecondary,
                        fontSize = 13.sp,
                    )
                }
            }
        }
    }
}

/** Days left until the exam; a tap changes the date. */
@Composable
internal fun ExamCountdownCard(today: LocalDate, examDate: LocalDate, onPick: () -> Unit) {
    // Negative once the exam date has passed; an exam three days ago gives -3 and reads as passed
    // 3 days.
    val days = ChronoUnit.DAYS.between(today, examDate)
    ProCard(onPick, 30.dp) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            ProChineseText("考试倒计时", color = profileSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // Today and future days are shown in blue, past days in red.
            ProChineseText(
                when {
                    days > 0 -> "还有 $days 天"
                    days == 0L -> "今天考试"
                    else -> "考试已过 ${-days} 天"
                },
                color = if (days >= 0) primaryBlue else errorRed,
                fontSize = 26.sp,
                fontWeight = FontWeight.Black,
            )
        }
    }
}

/** The month calendar of ProRecordsCalendar in a card. */
@Composable
internal fun CalendarCard(
    days: List<Int?>,
    month: YearMonth,
    visibleMonth: MutableState<YearMonth>,
    selectedDate: MutableState<LocalDate>,
    progress: ProRecordSnapshot,
    today: LocalDate,
) {
    // ProRecordsCalendar draws the calendar with the same arguments; the card only adds the frame.
    ProCard(corner = 30.dp) { ProRecordsCalendar(days, month, visibleMonth, selectedDate, progress, today) }
}

/** Clears the exam date. */
@Composable
internal fun ExamDateClearButton(onClear: () -> Unit, examDate: LocalDate) {
    TextButton(onClick = onClear, modifier = Modifier.fillMaxWidth()) {
        // The label names the date, so the user sees which date will be removed.
        ProChineseText("清除考试日期（$examDate）", color = errorRed, fontWeight = FontWeight.Bold)
    }
}

/**
 * Opens the date picker on the selected exam date, from today on, and hands the picked day on as
 * "yyyy-MM-dd".
 */
internal fun openProRecordsDatePicker(selectedExamDate: LocalDate, today: LocalDate, context: Context, onSetExamDate: (String) -> Unit) {
    // DatePickerDialog months are zero-based.
    val dialog = DatePickerDialog(context, { _, year, month, day -> onSetExamDate(LocalDate.of(year, month + 1, day).toString()) }, selectedExamDate.year, selectedExamDate.monthValue - 1, selectedExamDate.dayOfMonth)
    // The earliest pickable moment is the start of today in the device's time zone, so today stays
    // selectable but earlier days do not; a pick of month index 0 becomes January through the
    // month + 1 above.
    dialog.datePicker.minDate = today.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()
    dialog.show()
}

/** The exam date in its chip. */
@Composable
internal fun ProRecordsDateContent(selectedExamDate: LocalDate) {
    // Same ISO text form as the one shown on the card and the clear button.
    ProChineseText(selectedExamDate.toString(), Modifier.padding(horizontal = 14.dp, vertical = 8.dp), primaryBlue, 14.sp, FontWeight.Bold)
}
