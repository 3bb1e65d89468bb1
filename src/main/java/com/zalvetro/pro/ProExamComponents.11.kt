package com.zalvetro.pro

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Banner telling how many wrong answers are allowed before the exam is failed.
@Composable
fun ProExamErrorLimit(maxErrors: Int) {
    Surface(
        shape = RoundedCornerShape(28.dp),
        color = cardBackground,
        border = BorderStroke(1.dp, cardBorder),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The background is applied before the padding, so the circle fills the full 36dp
            // while the icon sits inside 8dp padding on each side, leaving a 20dp glyph.
            ProChineseIcon(Icons.Rounded.Check, null, Modifier.size(36.dp).background(softBlue, CircleShape).padding(8.dp), primaryBlue)
            ProChineseText("最多错 $maxErrors 题", Modifier.padding(start = 12.dp), profileText, 17.sp, fontWeight = FontWeight.Black)
            // The fail threshold is one more than the allowed count. With maxErrors = 10 the
            // banner reads "最多错 10 题" and then "错 11 题就不通过".
            ProChineseText("错 ${maxErrors + 1} 题就不通过", Modifier.padding(start = 10.dp), profileSecondary, 14.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Null is accepted, which clears the held engine reference.
 */
private fun setTtsState(state: MutableState<TextToSpeech?>, speech: TextToSpeech?) {
    state.value = speech
}

private fun setTextState(state: MutableState<String>, value: String) {
    state.value = value
}
