/*
 * Draws the header row shown inside a lazy list item while one judgment pattern is chosen. The
 * choice lives in a MutableState shared with the caller. The back button writes null to that
 * state, so any composition reading it sees the pattern as deselected on its next recomposition.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * Header of the selected judgment pattern: a back button that clears the
 * selection, the term and its VERO / FALSO counts for the track.
 */
@Composable
internal fun LazyItemScope.JudgmentPatternsItem(
    stat: JudgmentStat,
    selected: MutableState<JudgmentStat?>,
    track:    ProTrack,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // This null is the only write the header makes to the shared selection.
        IconButton(onClick = { selected.value = null }) {
            Icon(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = "Torna ai pattern",
            )
        }
        // Weight 1f lets the text column take all the width left after the fixed-size icon button.
        Column(modifier = Modifier.weight(1f)) {
            ProChineseText(stat.term, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            // Counts and the track share one gray line; for example, trueCount 3 and falseCount 1
            // give "VERO 3 · FALSO 1 · " followed by the track label.
            ProChineseText(
                text = "VERO ${stat.trueCount} · FALSO ${stat.falseCount} · ${track.label}",
                style = MaterialTheme.typography.bodySmall,
                color = Color.Gray,
            )
        }
    }
}
