/*
 * Renders, as one lazy-list item, a row of two equal-width tappable cards that toggle a lesson's
 * completed flag and its weak-point flag. Each card reads its Boolean to choose its fill and
 * label, and on tap only calls the matching callback. The class keeps no state of its own, so the
 * caller must flip the flag and build a new item for a card to change. Because invoke is an
 * extension on LazyItemScope, it can only be called inside a lazy list's item block.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ProEasyLearnLessonButtonsItem(
    private val onToggleCompleted: () -> Unit,
    private val completed: Boolean,
    private val onToggleWeak: () -> Unit,
    private val weak: Boolean
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Both cards use weight(1f), so they split whatever width is left after the 10dp gap, e.g.
        // a 330dp row gives 160dp each. Top alignment keeps the card tops level when one label
        // wraps to more lines than the other.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // When completed, this card inverts: it fills with primaryBlue and shows white text,
        // otherwise cardBackground with primaryBlue text; the border keeps the card outlined in
        // both states.
        Surface(
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(18.dp),
            color = if (completed) primaryBlue else cardBackground,
            border = BorderStroke(1.dp, primaryBlue),
            onClick = onToggleCompleted
        ) {
            Text(
                if (completed) "✓ 已完成本课" else "标记为已完成",
                color = if (completed) Color.White else primaryBlue,
                fontWeight = FontWeight.Black,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 14.dp),
                textAlign = TextAlign.Center,
                fontSize = 15.sp
            )
        }
        // Unlike the first card, the text color stays fixed in both states, so only the fill and
        // the label change; the border is drawn at 40% alpha.
        Surface(
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(18.dp),
            color = if (weak) Color(0xFFFFF2E6) else cardBackground,
            border = BorderStroke(1.dp, Color(0xFFE47D2C).copy(alpha = 0.4f)),
            onClick = onToggleWeak
        ) {
            Text(
                if (weak) "⚠ 已标记薄弱知识点" else "标记为薄弱知识点",
                color = Color(0xFF9A6514),
                fontWeight = FontWeight.Black,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 14.dp),
                textAlign = TextAlign.Center,
                fontSize = 15.sp
            )
        }
        }
    }
}
