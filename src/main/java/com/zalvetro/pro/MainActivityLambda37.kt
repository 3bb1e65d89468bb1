/*
 * Renders the label "Retake assessment" in a row, in the heaviest weight, tinted with the shared
 * primaryBlue value.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object MainActivityLambda37 {
    @JvmStatic
    @Composable
    operator fun RowScope.invoke() {
        ProChineseText(
            text = "重新测评",
            color = primaryBlue,
            fontWeight = FontWeight.Black
        )
    }
}
