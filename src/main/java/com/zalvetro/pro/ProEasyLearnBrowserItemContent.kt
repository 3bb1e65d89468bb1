/*
 * Renders the easy-learning hero as a lazy list item from the track, the counts of visible
 * lessons, illustrations and questions, and a shared selection state.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ProEasyLearnBrowserItemContent(
    private val track: ProTrack,
    private val visible: List<ProLesson>,
    private val illustrations: Map<String, ProLearningImage>,
    private val questionCount: Int,
    private val selected: MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The callback writes the chosen id into selected, so the hero changes selection through
        // shared state instead of returning a value.
        EasyHero(track, visible.size, illustrations.size, questionCount) { selected.value = it }
    }
}
