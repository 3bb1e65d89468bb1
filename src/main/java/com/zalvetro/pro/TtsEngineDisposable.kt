/*
 * Compose dispose hook that stops any current speech, then shuts the engine down.
 */
package com.zalvetro.pro

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult

private class TtsEngineDisposable(private val engine: TextToSpeech) : DisposableEffectResult {
    override fun dispose() {
        engine.stop()
        engine.shutdown()
    }
}
