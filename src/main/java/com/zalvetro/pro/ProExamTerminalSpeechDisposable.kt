/*
 * Effect cleanup that tears down a speech engine and its shared state when disposed. A null
 * activity skips the orientation reset.
 */
package com.zalvetro.pro

import android.app.Activity
import android.content.pm.ActivityInfo
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class ProExamTerminalSpeechDisposable(
    private val engine: TextToSpeech,
    private val activity: Activity?,
    private val speech: MutableState<TextToSpeech?>
) : DisposableEffectResult {

    // Releases the speech engine and restores portrait orientation.
    override fun dispose() {
        engine.stop()
        engine.shutdown()
        // This is cleared after shutdown so readers of the state no longer see the released
        // engine.
        speech.value = null
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
