/*
 * Holds a text-to-speech engine and a Compose-observable readiness flag, and passes both to
 * speakItalian with a fixed tag string.
 */
package com.zalvetro.pro

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * TTS holder for the vocabulary flashcard screens.
 */
class ProVocabularySpeech(private val context: Context) {
    /**
     * Assigned from outside this class; while it is null, stop does nothing.
     */
    var engine: TextToSpeech? = null
    var ready by mutableStateOf(false)

    fun speak(text: String) {
        speakItalian(context, engine, ready, text, "vocabulary-flash")
    }

    fun stop() {
        engine?.stop()
    }
}
