/*
 * Supplies Row content whose only child is a fixed course-list label.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal val easyAllCoursesLabel: @Composable RowScope.() -> Unit =
    @Composable {
        ProChineseText("全部课程")
    }
