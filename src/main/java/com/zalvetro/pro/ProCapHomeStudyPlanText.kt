/*
 * Renders the study-plan row label from the daily studyMinutes and a trailing word that switches
 * with showTime.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class ProCapHomeStudyPlanText(
    private val studyMinutes: MutableIntState,
    private val showTime: MutableState<Boolean>
) : @Composable (RowScope) -> Unit{
    @Composable
    override fun invoke(scope: RowScope) {
        // Both states are read during composition, so a change to either one recomposes this
        // label.
        ProChineseText(
            "学习安排 · 每天 ${studyMinutes.intValue} 分钟 · ${if (showTime.value) "收起" else "调整"}"
        )
    }
}
