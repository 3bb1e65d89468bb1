/*
 * Stops any speech and shuts down a TextToSpeech engine when its DisposableEffect is disposed.
 */
package com.zalvetro.pro

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult

class TtsDisposer(private val tts: TextToSpeech) : DisposableEffectResult {

    override fun dispose() {
        tts.stop()
        tts.shutdown()
    }
}
