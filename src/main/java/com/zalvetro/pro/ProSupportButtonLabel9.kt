/*
 * Draws the terms-of-use label in primaryBlue at 12sp semibold; as a RowScope extension it can
 * only be called inside a Row, such as button content.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object ProSupportButtonLabel9 {
    @Composable
    operator fun RowScope.invoke() {
        ProChineseText("使用条款", color = primaryBlue, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}
