/*
 * Draws one card per entry of selectableLearningGoals in a vertical column, and compares each goal
 * with track to decide which card is highlighted. A highlighted card gets the soft-blue fill, a
 * 2dp primary-blue border and a check icon; the others get the card colours and a 1dp border. The
 * selection is not stored here: a tap only calls onSelect, so the highlight moves only when the
 * caller passes the new goal back as track. A null track matches no goal and leaves every card
 * plain.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The selectable learning goals, the current one marked. A tap hands the goal to onSelect; with
 * allowManual false the goals are only shown.
 */
@Composable
fun TrackSelector(track: ProTrack?, onSelect: (ProTrack) -> Unit, allowManual: Boolean = true) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        selectableLearningGoals.forEach { goal ->
            val selected = goal == track
            // The colour, border width and border colour all come from the one selected flag, so
            // they always change together.
            Surface(
                onClick = { onSelect(goal) },
                enabled = allowManual,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                color = if (selected) softBlue else cardBackground,
                border = BorderStroke(if (selected) 2.dp else 1.dp, if (selected) primaryBlue else cardBorder),
            ) {
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the three text lines the width left in the row, so the
                    // check icon keeps its space beside long labels.
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                        ProChineseText(goal.label, color = profileText, fontSize = 17.sp, fontWeight = FontWeight.Black)
                        ProChineseText(goal.subtitle, color = profileSecondary, fontSize = 13.sp)
                        ProChineseText(goal.scopeSummary(), color = textBlue, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                    if (selected) ProChineseIcon(Icons.Rounded.CheckCircle, "已选择", tint = primaryBlue)
                }
            }
        }
    }
}
