/*
 * Renders the home list's study-settings card, whose header button toggles the shared showTime
 * flag to reveal or hide the controls beneath it. Choosing a minute option writes the shared
 * studyMinutes state and persists it under "minutes". The exam-date row hands picking to setDate
 * and, when a date exists, offers clearing it from both state and the track's preference key. All
 * state holders are owned by the caller and passed in, so changes made here are seen wherever they
 * are read.
 */
package com.zalvetro.pro

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate

internal class ProCapHomeStudySettingsItem(
    private val setDate: () -> Unit,
    private val examDate: MutableState<LocalDate?>,
    private val studyPrefs: SharedPreferences,
    private val track: ProTrack,
    private val showTime: MutableState<Boolean>,
    private val studyMinutes: MutableIntState,
    private val homeDay: MutableState<LocalDate>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
                  ProCard {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Keyless remember keeps the first lambda, yet the toggle stays correct
                    // because it reads the MutableState at click time.
                    TextButton(onClick = remember { { showTime.value = !showTime.value } }) { ProCapHomeStudyPlanText(studyMinutes, showTime)(this) }
                    if (showTime.value) {
                        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                            listOf(10, 20, 30).forEach { minutes ->
                                TextButton(onClick = remember(minutes, studyPrefs) { {
                                    // State is set first so the UI recomposes at once; apply()
                                    // persists asynchronously, so the stored value may briefly
                                    // lag.
                                    studyMinutes.intValue = minutes
                                    studyPrefs.edit().putInt("minutes", minutes).apply()
                                } }) {
                                    ProCapHomeMinuteOption(minutes, studyMinutes)(this)
                                }
                            }
                        }
                        TextButton(onClick = setDate) { ProCapHomeExamCountdownText(examDate, homeDay)(this) }
                        if (examDate.value != null) {
                            TextButton(
                                onClick =
                                    remember(examDate, studyPrefs, track) {
                                        {
                                            examDate.value = null
                                            // The key is built from track.name, so only this
                                            // track's stored exam date is removed.
                                            studyPrefs.edit().remove("exam_date.${track.name}").apply()
                                        }
                                    },
                            ) { ProChineseText("清除考试日期") }
                        }
                        ProReminderControls(track)
                    }
                }
                  }
    }
}
