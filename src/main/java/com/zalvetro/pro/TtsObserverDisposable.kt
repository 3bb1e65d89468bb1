package com.zalvetro.pro

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// Detaches the lifecycle observer and stops speech when the effect leaves composition.
class TtsObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val tts: ProVocabularySpeech,
) : DisposableEffectResult {
    /**
     * Both steps run on every dispose, so leaving composition always silences speech as well as
     * detaching.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        tts.stop()
    }
}
