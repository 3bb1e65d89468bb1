/*
 * Builds row content whose label text embeds visible.size, so a three-lesson list shows 3.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal fun ProHomeCoursesVisibleLabel(
    visible: List<ProLesson>
): @Composable RowScope.() -> Unit = {
    ProChineseText(
        text = "\u7ee7\u7eed\u770b\u5168\u90e8 ${visible.size} \u8282\u8bfe"
    )
}
