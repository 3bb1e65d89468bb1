/*
 * Draws one answer option as a full-width bold text card. Once an answer has been checked and this
 * option is the correct one, the card switches to a faint green background.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun ProUsageGuideItemContent(
    items: List<ProCapOption>,
    index: Int,
    cap: ProCapQuestion,
    capAnswer: MutableState<String?>
) {
    // The index must lie within items, or this throws.
    val option = items[index]
    val text = "${option.key}. ${option.italian}"
    ProChineseText(
        text,
        modifier = Modifier.fillMaxWidth()
            .background(
                if (capAnswer.value != null && option.key == cap.correctOptionKey) {
                    successGreen.copy(alpha = .12f)
                } else {
                    cardBackground
                },
                RoundedCornerShape(14.dp)
            )
            .padding(14.dp),
        fontWeight = FontWeight.Bold
    )

}
