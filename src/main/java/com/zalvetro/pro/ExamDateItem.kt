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
import androidx.compose.ui.unit.dp
import java.time.LocalDate

private class ExamDateItem(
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
            TextButton(onClick = { showTime.value = !showTime.value }) {
                StudyTimeToggleLabel(studyMinutes, showTime)
            }
            // The row of minute choices, the exam-date button, the clear button and the reminder
            // controls compose only while the toggle above is on.
            if (showTime.value) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    for (minutes in listOf(10, 20, 30)) {
                        // The chosen minutes go into state for this screen and are also saved
                        // under "minutes", so the choice outlasts this composition.
                        TextButton(onClick = { studyMinutes.intValue = minutes; studyPrefs.edit().putInt("minutes", minutes).apply() }) {
                            MinutesLabel(minutes, studyMinutes)
                        }
                    }
                }
                TextButton(onClick = setDate) {
                    DaysToExamLabel(daysToExam)
                }
                if (examDate.value != null) {
                    // Clearing removes only this track's "exam_date.<track name>" key, so dates
                    // saved for other tracks stay.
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
