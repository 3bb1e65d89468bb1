/*
 * Renders the Chinese label meaning "Allow system notifications" in the heaviest font weight,
 * inside a row scope.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object MainActivityLambda32 {
    @JvmStatic
    @Composable
    operator fun RowScope.invoke() {
        ProChineseText("允许系统通知", fontWeight = FontWeight.Black)
    }
}
