/*
 * Adds one lazy-list item for the sprint grid, passing the snapshot's wrong-answer count and
 * openFeature straight through.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyListScope

internal class HomeSprintGridItem(
    private val snapshot: ProPracticeSnapshot,
    private val openFeature: (String) -> Unit
) {
    fun LazyListScope.Content() {
        item { ProHomeSprintGrid(snapshot.wrongIds.size, openFeature) }
    }
}
