/*
 * Adds one lazy-list item for the smart-learning row, which shows the wrong-answer count and the
 * completed-lesson count for the current track. Tapping it sends "weak_lessons" to openFeature.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome

internal class HomeWeakLessonsItem(
    private val snapshot: ProPracticeSnapshot,
    private val learning: ProLearningBundle,
    private val track: ProTrack,
    private val openFeature: (String) -> Unit
) {
    fun LazyListScope.Content() {
        item {
            // The badge joins two counts. For example, 3 wrong ids and 5 completed lessons give "3
            // 道错题 · 5 课已学". The second count comes from ProEasyLearnContent.completedCount over
            // learning.lessons, this track and the snapshot's completed lesson ids.
            ProHomeFeatureRow(
                icon = Icons.Rounded.AutoAwesome,
                tint = PrimaryBlue,
                title = "智能学习系统",
                subtitle = "根据错题与课程进度，找到下一步。",
                badge = "${snapshot.wrongIds.size} 道错题 · ${ProEasyLearnContent.completedCount(learning.lessons, track, snapshot.completedLessonIds)} 课已学"
            ) { openFeature("weak_lessons") }
        }
    }
}
