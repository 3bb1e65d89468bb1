/*
 * Renders the label "Delete and start over" in a row, in the heaviest weight, with a fixed color.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal object MainActivityLambda33 {
    @JvmStatic
    @Composable
    operator fun RowScope.invoke() {
        ProChineseText(
            text = "删除并重新开始",
            color = Color(0xFFD43D3D),
            fontWeight = FontWeight.Black
        )
    }
}
