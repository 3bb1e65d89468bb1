/*
 * Wraps the lesson summary row in a full-width clickable surface whose click sets the shared
 * showingLessons flag to true; this item never sets it back to false.
 */
package com.zalvetro.pro

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class LessonSummaryItem(
    private val showingLessons: MutableState<Boolean>,
    private val track: ProTrack,
    private val bundle: ProLearningBundle,
    private val snapshot: ProPracticeSnapshot
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        val modifier = Modifier.fillMaxWidth().clickable(
            onClick = { showingLessons.value = true }
        )
        ProSurfaceContent(modifier) {
            // A new content object is built on each composition and given the surface's scope.
            LessonSummaryContent(track, bundle, snapshot).invoke(this)
        }
    }
}
