/*
 * Builds the home list's study-settings item: a toggle line showing the daily minutes, and, when
 * expanded, minute choices, an exam-date button, a clear button and reminder controls. Minute and
 * exam-date changes update both the caller's Compose state and the shared preferences, so the
 * screen and the stored values agree. The date itself is picked through the caller's setDate
 * callback, and daysToExam arrives already computed and is only displayed.
 */
package com.zalvetro.pro

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate

internal class ExamDateItem(
    val setDate: () -> Unit,
    val examDate: MutableState<LocalDate?>,
    val studyPrefs: SharedPreferences,
    val track: ProTrack,
    val showTime: MutableState<Boolean>,
    val studyMinutes: MutableIntState,
    val daysToExam: Long?
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Flips showTime; both the label's arrow and the settings below read it, so one tap
            // opens or closes the whole section.
            TextButton(onClick = { showTime.value = !showTime.value }) {
                StudyTimeToggleLabel(studyMinutes, showTime)
            }
            if (showTime.value) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    for (minutes in listOf(10, 20, 30)) {
                        // Stores the choice under the key "minutes" with apply(), which writes in
                        // the background; tapping 20 sets intValue to 20, and MinutesLabel then
                        // draws 20 in bold.
                        TextButton(onClick = { studyMinutes.intValue = minutes; studyPrefs.edit().putInt("minutes", minutes).apply() }) {
                            MinutesLabel(minutes, studyMinutes)
                        }
                    }
                }
                TextButton(onClick = setDate) {
                    DaysToExamLabel(daysToExam)
                }
                // The clear button appears only while a date is set; clearing removes the key
                // built from this track's name, so the dates of other tracks stay stored.
                if (examDate.value != null) {
                    TextButton(onClick = {
                        examDate.value = null
                        studyPrefs.edit().remove("exam_date.${track.name}").apply()
                    }) {
                        ClearExamDateLabel()
                    }
                }
                ProReminderControls(track = track)
            }
        }
    }
}

/** "学习时间 · 每天 20 分钟", with the way to open or close the settings below. */
@Composable
private fun StudyTimeToggleLabel(studyMinutes: MutableIntState, showTime: MutableState<Boolean>) {
    ProChineseText(
        "学习时间 · 每天 ${studyMinutes.intValue} 分钟 " + if (showTime.value) "▲" else "▼",
        color = primaryBlue,
        fontWeight = FontWeight.Bold,
    )
}

/** One choice of daily minutes, bold when chosen. */
@Composable
private fun MinutesLabel(minutes: Int, studyMinutes: MutableIntState) {
    val chosen = studyMinutes.intValue == minutes
    ProChineseText("$minutes 分钟", color = if (chosen) primaryBlue else profileSecondary, fontWeight = if (chosen) FontWeight.Black else FontWeight.Normal)
}

/** The days left until the exam, or the invitation to set its date. */
@Composable
private fun DaysToExamLabel(daysToExam: Long?) {
    ProChineseText(
        when {
            daysToExam == null -> "设置考试日期"
            // Zero still counts as upcoming and shows 0 days; any negative value, such as -3,
            // falls through to the past-date text.
            daysToExam >= 0 -> "距离考试 $daysToExam 天 · 修改日期"
            else -> "考试日期已过 · 重新设置"
        },
        color = primaryBlue,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun ClearExamDateLabel() {
    ProChineseText("清除考试日期", color = errorRed, fontWeight = FontWeight.Bold)
}
