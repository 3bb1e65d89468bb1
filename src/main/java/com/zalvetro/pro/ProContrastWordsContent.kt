/*
 * Renders words as chips in a flow row, filling those whose ids are in the selected set and, when
 * reveal is on, marking differing words with an underline, an orange tint and a longer spoken
 * description. The caller owns selection: taps only report ids through onToggle, and a chip
 * changes only after a new selected set arrives.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ProContrastWordsContent(
    private val words: List<ProContrastWord>,
    private val selected: Set<String>,
    private val reveal: Boolean,
    private val onHint: (String) -> Unit,
    private val enabled: Boolean,
    private val onToggle: (String) -> Unit,
) {
    /**
     * Taps do nothing while disabled, but long-press hints still fire.
     */
    @Composable
    fun FlowRowScope.Content() {
        words.forEach { word ->
            val active = selected.contains(word.id)
            // A selected differing word shows white text on a blue fill yet keeps its underline.
            ProChineseText(
                text = word.text,
                color = if (active) Color.White else profileText,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
                textDecoration = if (reveal && word.different) TextDecoration.Underline else TextDecoration.None,
                modifier = Modifier
                    .background(if (active) textBlue else if (reveal && word.different) Color(0xFFFF922B).copy(alpha = 0.18f) else Color.Transparent, RoundedCornerShape(7.dp))
                    // Tap toggles the word, long press shows its hint
                    .combinedClickable(onClick = { if (enabled) onToggle(word.id) }, onLongClick = { onHint(word.text) })
                    .padding(horizontal = 3.dp, vertical = 3.dp)
                    .proChineseSemantics(proChineseDescription(word.text + if (reveal && word.different) "，变化位置" else "")),
            )
        }
    }
}
