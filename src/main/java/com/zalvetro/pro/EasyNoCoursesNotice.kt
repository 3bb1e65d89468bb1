/*
 * Supplies a lazy-list item holding a fixed EasyEmpty message about unavailable courses.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val easyNoCoursesNotice: @Composable LazyItemScope.() -> Unit =
    @Composable {
        EasyEmpty("当前驾照暂无可读取的课程。请返回检查题库状态。")
    }
