/*
 * Renders the body of one lazy-list item for a vehicle part, using only the constructor's values
 * and the caller's MutableState holders. With a part present, it shows the part's two names and
 * two buttons. One button speaks the Italian name through the shared TextToSpeech engine. The
 * other clears the selection, turns isolation off and clears the render view's selection. Below
 * them come the description, an optional checklist and an optional confusion note. With no part,
 * the quiz-mode flag picks which heading and hint are shown. Every change goes through the
 * passed-in states, since the class keeps none of its own.
 */
package com.zalvetro.pro

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.Locale

// List item showing the selected vehicle part, or a hint when nothing is selected.
internal class VehiclePartItem(
    private val selected: VehiclePart?,
    private val ttsState: MutableState<TextToSpeech?>,
    private val selectedPartState: MutableState<String?>,
    private val isolatedState: MutableState<Boolean>,
    private val renderViewState: MutableState<VehicleSurface?>,
    private val quizModeState: MutableState<Boolean>,
) {
    /**
     * The part is a plain constructor value, not state, so this body can show a different part
     * only when a new instance is built with it.
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope
    ) {
        // Children are spaced 6 dp apart, which adds to the 10 dp spacer and the top paddings used
        // further down.
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            if (selected != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top
                    ) {
                        ProChineseText(
                            text = selected.zh,
                            color = VehicleInk,
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold
                        )
                        ProChineseText(
                            text = selected.it,
                            color = VehicleBlue,
                            style = MaterialTheme.typography.titleSmall,
                        )
                    }
                    // When the engine state holds null, both safe calls are skipped and a tap does
                    // nothing. Otherwise the language is set on every tap before speaking.
                    // QUEUE_FLUSH drops any queued utterance, so repeated taps restart the name
                    // rather than stacking copies, and "vehicle-part" is the utterance ID.
                    IconButton(
                        onClick = {
                            ttsState.value?.setLanguage(Locale.ITALIAN)
                            ttsState.value?.speak(selected.it, TextToSpeech.QUEUE_FLUSH, null, "vehicle-part")
                        }
                    ) {
                        Icon(Icons.Outlined.VolumeUp, contentDescription = "ascolta")
                    }
                    // Resets three separate pieces of shared state in order: the selected part
                    // name becomes null, isolation goes off, and the render view, if one exists,
                    // drops its own selection. This item keeps showing its part until it is
                    // rebuilt with a null part.
                    IconButton(
                        onClick = {
                            selectedPartState.value = null
                            isolatedState.value = false
                            renderViewState.value?.clearSelection()
                        }
                    ) {
                        Icon(Icons.Outlined.Close, contentDescription = "deseleziona")
                    }
                }
                ProChineseText(
                    text = selected.description,
                    color = VehicleInk,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The heading and spacer appear only when at least one check exists, so an empty
                // list adds no rows.
                if (selected.checksZh.isNotEmpty()) {
                    Spacer(Modifier.height(10.dp))
                    ProChineseText(
                        text = "学习时看这里",
                        color = VehicleBlue,
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.Bold
                    )
                    // Each check becomes its own bulleted line with 5 dp top padding. A list of
                    // three checks therefore adds three lines under the heading.
                    selected.checksZh.forEach { check ->
                        ProChineseText(
                            text = "• $check",
                            modifier = Modifier.padding(top = 5.dp),
                            color = VehicleInk,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
                // takeIf turns empty or whitespace-only text into null, so null, "" and "  " all
                // skip the tinted box entirely.
                selected.confusionZh?.takeIf { it.isNotBlank() }?.let { confusion ->
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 10.dp),
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFFFFF5E6)
                    ) {
                        // Uses plain Text rather than ProChineseText, with the line height set
                        // explicitly to bodySmall's own value.
                        Text(
                            text = "易混淆 / Confusione: $confusion",
                            modifier = Modifier.padding(10.dp),
                            style = MaterialTheme.typography.bodySmall,
                            lineHeight = MaterialTheme.typography.bodySmall.lineHeight
                        )
                    }
                }
            } else {
                // Reading quizModeState.value here ties this heading to the flag, so toggling quiz
                // mode swaps the text on the next recomposition.
                ProChineseText(
                    text = if (quizModeState.value) "在模型上找出目标部件" else "认识部件",
                    color = VehicleInk,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
                // The same flag picks the matching hint line, drawn in the muted colour under the
                // heading.
                ProChineseText(
                    text = if (quizModeState.value)
                        "点选模型作答；不会找时，可查看正确位置。"
                    else
                        "直接点模型，也可在下面按系统查找。被遮挡时，选择「单独看部件」。",
                    color = VehicleMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
