/*
 * Stops any current speech and then shuts the text-to-speech engine down when its effect is
 * disposed.
 */
package com.zalvetro.pro

import android.speech.tts.TextToSpeech

import androidx.compose.runtime.DisposableEffectResult

class TtsDisposable(private val engine: TextToSpeech) : DisposableEffectResult {
    override fun dispose() {
        engine.stop()
        engine.shutdown()
    }
}
