/*
 * Shows a linked lesson's Chinese introduction text as one lazy-list item.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
private fun LazyItemScope.ProQuestionLessonIntroItem(linkedLesson: ProLesson) {
    ProChineseText(linkedLesson.introZh)
}
