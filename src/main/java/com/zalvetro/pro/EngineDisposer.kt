/*
 * Stops any ongoing speech and shuts the TextToSpeech engine down when a Compose effect is
 * disposed.
 */
package com.zalvetro.pro

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult

private class EngineDisposer(private val engine: TextToSpeech) : DisposableEffectResult {
    override fun dispose() {
        engine.stop()
        engine.shutdown()
    }
}
