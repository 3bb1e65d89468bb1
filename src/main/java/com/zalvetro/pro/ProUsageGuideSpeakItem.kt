/*
 * Renders a button that reads a question and its options aloud through the shared text-to-speech
 * engine, passing along whether that engine is ready.
 */
package com.zalvetro.pro

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ProUsageGuideSpeakItem(context: Context, question: ProCapQuestion, speech: MutableState<TextToSpeech?>, speechReady: MutableState<Boolean>) {
    // Options are joined as key then text with periods, so options A and B give "question. A.
    // text. B. text".
    OutlinedButton(onClick = { speakItalian(context, speech.value, speechReady.value, "${question.italian}. ${question.options.joinToString(". ") { "${it.key}. ${it.italian}" }}", "guide-cap") }) { Text("Play item") }
}
