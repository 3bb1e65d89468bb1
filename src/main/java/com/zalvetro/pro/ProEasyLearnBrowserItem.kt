/*
 * Renders one row of a lazy lesson list as a composable function object: the row index picks the
 * lesson, and lookups by lesson id fill in its completed, weak and anchored flags and its
 * illustration.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class ProEasyLearnBrowserItem(
    private val items: List<ProLesson>,
    private val completed: Set<String>,
    private val illustrations: Map<String, ProLearningImage>,
    private val weak: Set<String>,
    private val anchored: Set<String>,
    private val onOpenLesson: (ProLesson) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit{

    @Composable
    override operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must lie in 0 until items.size, or this lookup throws.
        val lesson = items[i]
        EasyLessonRow(
            lesson = lesson,
            completed = lesson.id in completed,
            image = illustrations[lesson.id],
            weak = lesson.id in weak,
            anchored = lesson.id in anchored,
            onClick = remember(onOpenLesson, lesson) { { onOpenLesson(lesson) } }
        )
    }
}
