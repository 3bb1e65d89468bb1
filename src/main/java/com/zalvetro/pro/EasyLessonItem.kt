/*
 * Draws the lesson at an index: membership of its id in completed, weak and anchored gives three
 * flags, illustrations gives an optional image, and EasyLessonRow gets these plus a callback
 * opening that lesson.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class EasyLessonItem(
    private val items: List<ProLesson>,
    private val completed: Set<String>,
    private val illustrations: Map<String, ProLearningImage>,
    private val weak: Set<String>,
    private val anchored: Set<String>,
    private val onOpenLesson: (ProLesson) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val lesson = items[index]
        val done = lesson.id in completed
        // Null when no illustration is stored under this lesson's id; that null is passed on
        // unchanged.
        val illustration = illustrations[lesson.id]
        val needsReview = lesson.id in weak
        val isAnchored = lesson.id in anchored
        EasyLessonRow(
            lesson,
            done,
            illustration,
            needsReview,
            isAnchored,
            { onOpenLesson(lesson) },
        )
    }
}
