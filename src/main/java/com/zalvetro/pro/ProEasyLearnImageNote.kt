/*
 * Shows the image's Chinese note as a soft CourseSection under a fixed heading, as one lazy-list
 * item.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProEasyLearnImageNote(
    private val image: ProLearningImage
) : @Composable (LazyItemScope) -> Unit{

    @Composable
    override operator fun invoke(scope: LazyItemScope) {
        CourseSection("这张图表示什么", image.noteZh, soft = true)
    }
}
