/*
 * Shows teaching.mistakes as a warning-styled CourseBulletSection under a common-errors title,
 * drawn as one lazy list item.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProEasyLearnMistakesItem(
    private val teaching: ProLessonTeachingContent
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        CourseBulletSection(title = "常见错误", items = teaching.mistakes, warning = true)
    }
}
