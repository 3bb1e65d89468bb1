/*
 * Provides a form where the user types a note and adds it to a history kept in SharedPreferences,
 * with one history per track. Typing updates note and clears saved. The button is enabled only
 * when the note has non-whitespace text. Pressing it puts a timestamped entry at the front of
 * stored, writes the whole history, clears the note and sets saved so the label changes. All state
 * lives in the MutableState holders passed in, so the caller owns it and can observe it.
 */
package com.zalvetro.pro

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.util.Date

internal class SupportForm(
    private val note: MutableState<String>,
    private val saved: MutableState<Boolean>,
    private val stored: MutableState<String>,
    private val prefs: SharedPreferences,
    private val track: ProTrack,
) {
    @Composable
    operator fun invoke() {
            Column(
                Modifier.padding(17.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The lambda is remembered against its state holders, so each recomposition reuses
                // it. Input is capped, so a 2500-character paste keeps only its first 2000
                // characters.
                val onValueChange = remember(note, saved) {
                    { value: String ->
                        note.value = value.take(2000)
                        // Any edit resets saved, so after a save the button label goes back to its
                        // unsaved text.
                        saved.value = false
                    }
                }

                OutlinedTextField(
                    note.value,
                    onValueChange,
                    Modifier.fillMaxWidth(),
                    label = { ProChineseText("建议内容") },
                    shape = RoundedCornerShape(18.dp),
                    minLines = 5,
                    maxLines = 10,
                )

                // A note of only spaces or newlines keeps the button disabled, so blank entries
                // never reach the history.
                val canSave = note.value.isNotBlank()
                val onClick = remember(stored, note, prefs, track, saved) {
                    {
                        // Newest entry goes first, stamped with the current date and time
                        stored.value =
                            "[${
                                DateFormat.getDateTimeInstance().format(Date())
                            }]\n${note.value.trim()}\n\n${stored.value}"
                        // The key includes track.name, so each track keeps its own history. The
                        // value written is the whole accumulated string, not just the new entry.
                        // commit() writes synchronously before the note is cleared.
                        prefs.edit().putString("records.${track.name}", stored.value).commit()
                        // Clearing note here does not go through onValueChange, so saved stays
                        // true until the user types again.
                        note.value = ""
                        saved.value = true
                    }
                }

                Button(
                    onClick,
                    Modifier.fillMaxWidth().height(52.dp),
                    enabled = canSave,
                    shape = RoundedCornerShape(17.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primaryBlue),
                ) {
                    ProChineseText(
                        if (saved.value) "已保存" else "保存建议",
                        fontWeight = FontWeight.Black,
                    )
                }
            }
    }
}
