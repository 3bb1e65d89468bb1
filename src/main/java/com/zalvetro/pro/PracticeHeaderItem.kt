/*
 * Draws the practice screen header: a back button and a progress title for the current question.
 * It holds shared state for practice visibility, the current position and the question queue, and
 * because the title reads position and queue, it recomposes when either one changes.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight

internal class PracticeHeaderItem(
    private val showingPractice: MutableState<Boolean>,
    private val track: ProTrack,
    private val position: MutableIntState,
    private val queue: MutableState<List<ProQuestion>>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(
                onClick = { showingPractice.value = false }
            ) {
                Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = null)
            }
            ProChineseText(
                text = track.label + " · 第 " + (position.intValue + 1) + " / " + queue.value.size + " 题",
                color = deepBlue,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
