/*
 * Draws a month grid of daily practice records. A header holds previous and next month buttons
 * around a year-month title, followed by a Monday-first row of weekday labels and one row for
 * every seven entries of days. Each non-null day is looked up in progress.dailyRecords to get its
 * answered count, which sets the cell's tint and second line of text. Tapping a cell writes
 * selectedDate, while the arrow buttons shift visibleMonth and reset the selection to day 1 of the
 * new month. The caller owns both states and must pass a days list that is consistent with month.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.BorderStroke
import java.time.LocalDate
import java.time.YearMonth

@Composable
internal fun ProRecordsCalendar(
    days: List<Int?>,
    month: YearMonth,
    visibleMonth: MutableState<YearMonth>,
    selectedDate: MutableState<LocalDate>,
    progress: ProRecordSnapshot,
    today: LocalDate
) {
    Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // visibleMonth is updated before atDay(1) reads it, so the selection lands on day 1 of
            // the month just moved to, not the old one.
            Surface(
                onClick = { visibleMonth.value = visibleMonth.value.minusMonths(1); selectedDate.value = visibleMonth.value.atDay(1) },
                shape = CircleShape,
                color = AppBackground,
                border = BorderStroke(1.dp, CardBorder)
            ) { Text("‹", Modifier.padding(horizontal = 17.dp, vertical = 7.dp), color = ProfileText, fontWeight = FontWeight.Black, fontSize = 24.sp) }
            // The title reads the month parameter, not visibleMonth, so it changes only when the
            // caller recomposes with the new month.
            ProChineseText("${month.year}年 ${month.monthValue}月", Modifier.weight(1f), ProfileText, fontSize = 21.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
            Surface(
                onClick = { visibleMonth.value = visibleMonth.value.plusMonths(1); selectedDate.value = visibleMonth.value.atDay(1) },
                shape = CircleShape,
                color = AppBackground,
                border = BorderStroke(1.dp, CardBorder)
            ) { Text("›", Modifier.padding(horizontal = 17.dp, vertical = 7.dp), color = ProfileText, fontWeight = FontWeight.Black, fontSize = 24.sp) }
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            // Columns run Monday to Sunday, so days must place a Monday in the first slot of each
            // chunk of seven.
            listOf("一", "二", "三", "四", "五", "六", "日").forEach { label ->
                ProChineseText(label, Modifier.weight(1f), ProfileSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            }
        }
        // chunked(7) leaves a short last row when the size is not a multiple of seven; for
        // example, 33 entries give four full weeks and a row of 5.
        days.chunked(7).forEach { week ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                week.forEach { day ->
                    if (day == null) {
                        // A blank slot has the same weight and height as a day cell, so the
                        // columns stay aligned.
                        Spacer(Modifier.weight(1f).height(60.dp))
                    } else {
                        // atDay throws a DateTimeException for a day number outside the month's
                        // length.
                        val date = month.atDay(day)
                        // Records are keyed by the ISO text of the date; a missing key counts as
                        // zero answered.
                        val record = progress.dailyRecords[date.toString()]
                        val answered = record?.answered ?: 0
                        val hasAnswer = answered > 0
                        val isToday = date == today
                        val isSelected = date == selectedDate.value
                        // Today wins over selection, and selection wins over answered, so today
                        // stays black even when it is selected.
                        val background = when {
                            isToday -> Color.Black
                            isSelected -> PrimaryBlue
                            hasAnswer -> Color(0xFFF28A23).copy(alpha = .10f)
                            else -> AppBackground
                        }                        
                        // Non-highlighted cells get a transparent border instead of none, so every
                        // cell keeps the same 1dp outline.
                        val cellBorder = if (hasAnswer && !isSelected && !isToday) Color(0xFFF28A23).copy(alpha = .22f) else Color.Transparent
                        // The semantics give each cell its selected state and a spoken label with
                        // the date and count; a tap changes only selectedDate, never visibleMonth.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .height(60.dp)
                                .padding(horizontal = 2.dp)
                                .background(background, RoundedCornerShape(18.dp))
                                .border(1.dp, cellBorder, RoundedCornerShape(18.dp))
                                .semantics { selected = isSelected }
                                .proChineseSemantics("${date}，练题 ${answered} 道")
                                .clickable { selectedDate.value = date },
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center
                        ) {
                            ProChineseText(
                                day.toString(),
                                color = if (isToday || isSelected) CardBackground else ProfileText,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Black
                            )
                            // The "today" label replaces the count, so today's answered count is
                            // read only through the semantics label.
                            if (isToday) {
                                ProChineseText(
                                    "今天",
                                    color = CardBackground,
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            } else if (hasAnswer) {
                                // The count appears in the accent colour only for days other than
                                // today that have at least one answer.
                                ProChineseText(
                                    answered.toString(),
                                    color = Color(0xFFF28A23),
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            } else {
                                // A faint dot fills the second line on days with no answers.
                                ProChineseText("•", color = CardBorder, fontSize = 9.sp)
                            }                            
                        }
                    }
                }
                // Pad a short last week so the cells keep their width
                repeat(7 - week.size) { Spacer(Modifier.weight(1f).height(60.dp)) }
            }
        }
    }
}
