/*
 * Row content for the study-plan toggle: it shows the daily minutes held in studyMinutes and an
 * action word chosen by showTime.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private class StudyPlanTextButton(
    private val studyMinutes: MutableIntState,
    private val showTime: MutableState<Boolean>
) : @Composable (RowScope) -> Unit{
    @Composable
    override fun invoke(columnScope: RowScope) {
        // Both states are read during composition, so a change to either redraws this text. When
        // showTime is true the collapse word is used, and when it is false the adjust word is
        // used.
        ProChineseText("学习安排 · 每天 ${studyMinutes.intValue} 分钟 · ${if (showTime.value) "收起" else "调整"}")
    }
}
