/*
 * Provides a button that reads the question and all of its lettered options aloud in Italian
 * through the shared text-to-speech engine state.
 */
package com.zalvetro.pro

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class CapSpeakButton(
    private val context: Context,
    private val question: ProCapQuestion,
    private val speechState: MutableState<TextToSpeech?>,
    private val speechReadyState: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The lambda is keyed only on context and question. The engine and its readiness flag are
        // read through .value at click time, so an engine that becomes ready later is still used.
        val onClick = remember(context, question) {
            {
                // For example, question "Q" with options A "x" and B "y" becomes "Q. A. x. B. y".
                val speechText = "${question.italian}. ${question.options.joinToString(". ") { option ->
                    "${option.key}. ${option.italian}"
                }}"
                speakItalian(
                    context,
                    speechState.value,
                    speechReadyState.value,
                    speechText,
                    "cap-course-${question.id}",
                )
            }
        }
        TextButton(
            onClick = onClick,
            content = { Text("朗读意大利语") },
        )
    }
}
