/*
 * Shows the easy-learn card as a lazy-list item; opening it clears the caller's home lesson id and
 * sets the flag that shows the lessons.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class EasyLearnItem(
    val track: ProTrack,
    val homeLessonId: MutableState<String?>,
    val showingLessons: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        ProHomeEasyLearnCard(track = track, onOpen = { homeLessonId.value = null; showingLessons.value = true })
    }
}
