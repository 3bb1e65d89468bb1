/*
 * Draws a tinted summary row above a list of verified patterns, with two lines of counts on the
 * left and a round toggle on the right. selectedAnswer and showsOnlyUnmastered are both
 * ProPatternStudyState, and the code reads one property from each, so a caller can pass the same
 * state object twice. The counts are recomputed from directionPatterns and masteredIDs on every
 * recomposition. The toggle only flips showsOnlyUnmastered and filters nothing itself.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.ProVerifiedPatternStudyHeader(
    selectedAnswer: ProPatternStudyState,
    cap: Boolean,
    directionPatterns: List<ProVerifiedPattern>,
    masteredIDs: MutableState<Set<String>>,
    showsOnlyUnmastered: ProPatternStudyState
) {
    // A single colour drives the banner tint, the title text and the toggle's border and fill, so
    // they always match: green when selectedAnswer is true, red otherwise.
    val color = if (selectedAnswer.selectedAnswer) PatternGreen else Color(0xFFE94253)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(color.copy(alpha = 0.08f))
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            ProChineseText(
                "当前共收录 ${directionPatterns.size}${if (selectedAnswer.selectedAnswer) if (cap) " 条正确选项表达" else " 条必对短语" else if (cap) " 条干扰选项表达" else " 条必错短语"}",
                color = color,
                fontSize = 13.sp,
                fontWeight = FontWeight.Black
            )
            // Question IDs are flattened and de-duplicated, so a question shared by several
            // patterns counts once. Patterns linked to [a, b] and [b, c] give 3.
            val linked = directionPatterns.flatMap { it.questionIDs }.distinct().size
            ProChineseText(
                "覆盖 ${linked} 道官方真题" + " · " + "已掌握 ${directionPatterns.count { masteredIDs.value.contains(it.id) }} 条",
                color = ProfileSecondary,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

        Surface(
            onClick = {
                showsOnlyUnmastered.showsOnlyUnmastered = !showsOnlyUnmastered.showsOnlyUnmastered
            },
            shape = CircleShape,
            color = if (showsOnlyUnmastered.showsOnlyUnmastered) color else Color.White,
            border = BorderStroke(1.dp, color.copy(alpha = 0.30f))
        ) {
            // When on, the toggle has a filled background with white text. When off, it has a
            // white background with coloured text.
            ProChineseText(if (showsOnlyUnmastered.showsOnlyUnmastered) "已开启" else "全部", color = if (showsOnlyUnmastered.showsOnlyUnmastered) Color.White else color)
        }
    }
}
