/*
 * Returns a click handler that speaks the saved word with the shared text-to-speech engine.
 */
package com.zalvetro.pro

import android.content.Context
import android.speech.tts.TextToSpeech

import androidx.compose.runtime.MutableState

internal fun ProSavedWordSpeakAction(
    context: Context,
    term: ProSavedWord,
    engine: MutableState<TextToSpeech?>,
    ready: MutableState<Boolean>
): () -> Unit {
    return {
        // The engine and readiness are read when clicked, not when the lambda is built, so a
        // later-ready engine is used.
        speakItalian(context, engine.value, ready.value, term.word, "saved-word")
    }
}
