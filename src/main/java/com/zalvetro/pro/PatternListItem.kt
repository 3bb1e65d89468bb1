/*
 * Renders one card of the pattern list. It looks up the pattern at index, checks whether its id is
 * in the shared masteredIDs set, and picks an accent colour from correctAnswer. It then draws
 * ProVerifiedPatternCardContent inside a rounded white Surface. The mastery toggle and practice
 * callbacks pass straight through to the card content, so the caller stays responsible for
 * updating masteredIDs.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun ProVerifiedPatternListItem(
    items: List<ProVerifiedPattern>,
    index: Int,
    masteredIDs: MutableState<Set<String>>,
    cap: Boolean,
    tts: ProVocabularySpeech,
    ttsReady: Boolean,
    toggleMastery: (String) -> Unit,
    onPractice: (ProPatternPracticeRequest) -> Unit,
) {
    // The get call throws if index is outside items, so the index must come from the same list the
    // lazy list was built from.
    items.get(index = index).let { pattern ->
        val mastered: Boolean = masteredIDs.value.contains(element = pattern.id)
        // The accent depends only on correctAnswer: true gives PatternGreen, and false gives the
        // fixed colour literal.
        val color: Color =
            if (pattern.correctAnswer) {
                PatternGreen
            } else {
                Color(color = 0xFFE94253)
            }

        Surface(
            shape = RoundedCornerShape(size = 22.dp),
            color = Color.White,
            border =
                BorderStroke(
                    width = 1.dp,
                    color =
                        if (mastered) {
                            PatternGreen.copy(alpha = 0.35f)
                        } else {
                            cardBorder
                        },
                ),
        ) {
            ProVerifiedPatternCardContent(
                pattern = pattern,
                cap = cap,
                accent = color,
                tts = tts,
                ttsReady = ttsReady,
                toggleMastery = toggleMastery,
                onPractice = onPractice,
                mastered = mastered,
            )
        }
    }
}
