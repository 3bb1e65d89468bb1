package com.zalvetro.pro

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale

/**
 * Speaks Italian text with the caller's engine once it is ready; before that, a toast says the voice
 * is not ready yet. The utterance id names what is spoken.
 */
fun speakItalian(
    context: Context,
    engine: TextToSpeech?,
    isReady: Boolean,
    text: String,
    utteranceId: String,
) {
    if (engine == null || !isReady) {
        ProChineseToast.makeText(context, "意大利语语音还没准备好", ProChineseToast.LENGTH_SHORT).show()
        return
    }
    engine.language = Locale.ITALIAN
    engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
}
