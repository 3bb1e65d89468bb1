/*
 * Draws the summary row for a track's easy-learn lessons: a list icon, the title, a
 * completed/total lesson count and a trailing arrow. The track, lesson bundle and practice
 * snapshot are fixed at construction, and both counts are recomputed from them on each
 * composition.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.rounded.List

internal class LessonSummaryContent(
    private val track: ProTrack,
    private val bundle: ProLearningBundle,
    private val snapshot: ProPracticeSnapshot
) {
    @Composable
    operator fun invoke(item: ColumnScope) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Icons in this row pass a null content description, so accessibility services skip
            // them as decorative.
            ProChineseIcon(Icons.AutoMirrored.Rounded.List, null, tint = primaryBlue)
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives the title all leftover width, which pushes the count and the arrow
            // to the row's end.
            ProChineseText(
                text = "轻松学 " + track.label,
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Bold
            )
            // Completed and total counts come from separate calls; for example, 3 completed of 5
            // matching lessons shows "3/5 课".
            val completedCount: Int = ProEasyLearnContent.completedCount(
                bundle.lessons,
                track,
                snapshot.completedLessonIds
            )
            // Lessons that belong to any of the track's learning tracks
            val totalCount: Int = bundle.lessons.count { learningTracks(track).contains(it.track) }
            ProChineseText(
                text = "$completedCount/$totalCount 课",
                color = Color.Gray
            )
            Spacer(modifier = Modifier.width(6.dp))
            ProChineseIcon(
                Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                null,
                tint = Color.Gray
            )
        }
    }
}
