/*
 * Draws a row with a language toggle and a speaker button for a guide question. The toggle flips
 * the shared chinese flag, which the speech label reads to choose its text. The speaker passes the
 * current TextToSpeech instance, its ready flag, the question's Italian text and the tag "guide"
 * to speakItalian. The icon also takes the ready flag.
 */
package com.zalvetro.pro

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ProUsageGuideSpeechRowItem(
    private val chinese: MutableState<Boolean>,
    private val context: Context,
    private val question: ProQuestion,
    private val speech: MutableState<TextToSpeech?>,
    private val speechReady: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                OutlinedButton(onClick = { chinese.value = !chinese.value }, modifier = Modifier) {
                    ProUsageGuideSpeechLabel(chinese = chinese)
                }
                // Both states are read inside the lambda at click time, so an engine that becomes
                // ready later is used.
                IconButton(onClick = { speakItalian(context, speech.value, speechReady.value, question.italian, "guide") }) {
                    SpeakerIcon(speechReady.value)
                }
            }

    }
}
