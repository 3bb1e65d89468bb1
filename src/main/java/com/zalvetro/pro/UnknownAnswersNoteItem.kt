/*
 * Renders a small secondary-coloured note saying how many older answers lack a recorded assistance
 * type and are left out of the hint and Chinese counts.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class UnknownAnswersNoteItem(
    private val stats: ProReadinessStats,
) {
    @Composable
    fun LazyItemScope.invoke() {
        ProChineseText("${stats.unknownCount} 条旧作答未记录具体辅助方式，保留原记录，不计入提示或中文次数。", color = profileSecondary, fontSize = 12.sp)
    }
}
