/*
 * Shows the image's Chinese title as a lazy-list item in deep blue at 22 sp with black font
 * weight, ignoring the LazyItemScope it receives.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class ProEasyLearnLessonTitle(
    private val image: ProLearningImage
) : @Composable (LazyItemScope) -> Unit{

    @Composable
    override operator fun invoke(scope: LazyItemScope) {
        ProChineseText(image.titleZh, color = deepBlue, fontSize = 22.sp, fontWeight = FontWeight.Black)
    }
}
