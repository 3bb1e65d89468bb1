/*
 * Renders the Chinese "Cancel" label inside a row scope with default styling.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object MainActivityLambda38 {
    @JvmStatic
    @Composable
    operator fun RowScope.invoke() {
        ProChineseText("取消")
    }
}
