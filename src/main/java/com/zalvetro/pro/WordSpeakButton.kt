/*
 * Text button that speaks the hint's Italian word through speakItalian. It reads the engine and
 * the readiness flag from shared state when clicked, so it uses their values at click time rather
 * than at composition.
 */
package com.zalvetro.pro

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class WordSpeakButton(
    private val context: Context,
    private val current: LanguageHint,
    private val engineState: MutableState<TextToSpeech?>,
    private val speechReadyState: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The label is built from the readiness state, and every click passes the literal word as
        // the utterance id.
        TextButton(
            onClick = {
                speakItalian(
                    context = context,
                    engine = engineState.value,
                    isReady = speechReadyState.value,
                    text = current.italian,
                    utteranceId = "word",
                )
            },
            content = { WordSpeakButtonLabel(speechReadyState)(this) },
        )
    }
}
