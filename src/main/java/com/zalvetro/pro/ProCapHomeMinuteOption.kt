/*
 * Renders the label for one minute choice in a row, marked when it matches the selected
 * studyMinutes.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

internal class ProCapHomeMinuteOption(
    private val minutes: Int,
    private val studyMinutes: MutableIntState
) : @Composable (RowScope) -> Unit{
    @Composable
    override fun invoke(scope: RowScope) {
        // E.g. studyMinutes 30 marks an option built with 30 but not one built with 45.
        ProChineseText("${if (minutes == studyMinutes.intValue) "✓ " else ""}$minutes 分钟")
    }
}
