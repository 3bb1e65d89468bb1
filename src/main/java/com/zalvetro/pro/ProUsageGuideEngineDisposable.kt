/*
 * Effect cleanup that stops any current speech and then shuts down the text-to-speech engine.
 */
package com.zalvetro.pro

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult

class ProUsageGuideEngineDisposable(
    private val engine: TextToSpeech
) : DisposableEffectResult {
    override fun dispose() {
        engine.stop()
        engine.shutdown()
    }
}
