/*
 * Row content labelling one study-length option, with a check mark when its minutes matches the
 * shared studyMinutes state.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

internal class MinuteOptionText(
    private val minutes: Int,
    private val studyMinutes: MutableIntState
) : @Composable (RowScope) -> Unit{
    @Composable
    override fun invoke(columnScope: RowScope) {
        // Reading intValue here ties the text to the state: with minutes = 30, the mark appears
        // once studyMinutes becomes 30.
        ProChineseText("${if (minutes == studyMinutes.intValue) "✓ " else ""}$minutes 分钟")
    }
}
