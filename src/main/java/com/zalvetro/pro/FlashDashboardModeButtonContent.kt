/*
 * Labels the mode-picker toggle in a row, offering to collapse the modes while modePicker is true
 * and to choose them otherwise.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class FlashDashboardModeButtonContent(
    private val modePicker: Boolean
) {
    @Composable
    fun RowScope.Content() {
        ProChineseText(
            if (modePicker) "收起练习模式" else "选择练习模式",
            color = primaryBlue,
            fontWeight = FontWeight.Black
        )
    }
}
