/*
 * Renders one CAP practice question as a lazy-list item. In daily mode it shows a badge saying why
 * the question was picked; otherwise it shows the official number label. Then come the Italian
 * stem with a speak button, the tappable options colored by answer state, and a fixed Chinese
 * note. Answering takes two stages: a tap only sets the shared pending state, and the passed-in
 * selected value decides when right and wrong are revealed.
 */
package com.zalvetro.pro

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LazyItemScope.ProCapPracticeItem(
    isDaily: Boolean,
    session: ProCapSession,
    question: ProCapQuestion,
    context: Context,
    speech: MutableState<TextToSpeech?>,
    ready: MutableState<Boolean>,
    selected: String?,
    pending: MutableState<String?>
) {
    ProPracticeQuestionSurface {
        if (isDaily) {
            // The question id is looked up in the plan's "reasons" object and matched against
            // ProDailyReason raw values; an absent plan or a value that matches no entry gives
            // null, so no badge is shown.
            val reason = session.dailyPlan
                ?.optJSONObject("reasons")
                ?.optString(question.id)
                ?.let { raw -> ProDailyReason.entries.firstOrNull { it.raw == raw } }
            if (reason != null) {
                Surface(shape = RoundedCornerShape(12.dp), color = SoftBlue, border = BorderStroke(1.dp, TextBlue.copy(alpha = .25f))) { ProDailyReasonContent(reason) }
            }
        }
        if (!isDaily) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                ProChineseText("官方题号 ${question.officialNumber}", color = profileSecondary, style = MaterialTheme.typography.labelSmall)
                ProChineseText("CAP KB", color = PrimaryBlue, style = MaterialTheme.typography.labelSmall)
            }
        }
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
            // Speech and ready are read through .value when the button is clicked, so the current
            // engine state is used even though the lambda is remembered only per context and
            // question; the text becomes, for example, "stem. A. first. B. second".
            val onSpeak = remember(context, question) {
                { speakItalian(context, speech.value, ready.value, question.italian + ". " + question.options.joinToString(". ") { it.key + ". " + it.italian }, question.id) }
            }
            ProChineseText(question.italian, modifier = Modifier.weight(1f), color = profileText, fontSize = if (isDaily) 24.sp else 25.sp, lineHeight = if (isDaily) 33.sp else 35.sp, fontWeight = FontWeight.Black)
            IconButton(onClick = onSpeak) { ProCapIconContent(ready) }
        }
        question.options.forEach { option ->
            val color = when {
                selected == null -> profileText
                option.key == question.correctOptionKey -> SuccessGreen
                option.key == selected -> ErrorRed
                else -> profileText
            }
            val bg = when {
                // The pending highlight shows only while the question is unanswered.
                pending.value == option.key && selected == null -> SoftBlue
                else -> CardBackground
            }
            // Keying on selected rebuilds the lambda once an answer arrives, after which taps
            // change nothing.
            val onPick = remember(selected, pending, option) {
                { if (selected == null) pending.value = option.key }
            }
            Surface(onClick = onPick, shape = RoundedCornerShape(12.dp), color = bg) {
                ProCapOptionContent(option, color)
            }
        }
        ProChineseText("本题提供意大利语题干与选项。", color = profileSecondary, fontSize = 13.sp)
    }
}
