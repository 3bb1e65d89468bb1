/*
 * Shows the lesson's Chinese objective as a CourseSection under a fixed heading, as one lazy-list
 * item, with the default rather than soft style.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProEasyLearnObjectiveNote(
    private val lesson: ProLesson
) : @Composable (LazyItemScope) -> Unit{

    @Composable
    override operator fun invoke(scope: LazyItemScope) {
        CourseSection("看图判断核心", lesson.objectiveZh)
    }
}
