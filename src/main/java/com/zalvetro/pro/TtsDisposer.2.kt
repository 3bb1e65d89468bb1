package com.zalvetro.pro

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult

private class TtsDisposer(
    private val tts: TextToSpeech,
) : DisposableEffectResult {
    override fun dispose() {
        // Stop ends any speech in progress before shutdown releases the engine.
        tts.stop()
        tts.shutdown()
    }
}
