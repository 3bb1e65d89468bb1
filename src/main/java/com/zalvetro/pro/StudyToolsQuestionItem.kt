/*
 * Renders one question of a lazy list, taking it by index from items. The question sits inside a
 * rounded card that uses the surface colour and a thin outline-variant border. The card's body is
 * delegated to StudyToolsQuestionCardContent, which receives the question, the track and the
 * mutable mode state this item holds.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.BorderStroke

class StudyToolsQuestionItem(
    private val items: List<ProQuestion>,
    private val track: ProTrack,
    private val mode: MutableIntState
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val question = items[index]
        Card(
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
        ) { StudyToolsQuestionCardContent(question, track, mode) }
    }
}
