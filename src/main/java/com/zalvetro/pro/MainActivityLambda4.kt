/*
 * Renders the label "+ Zoom in" inside a row scope with default styling.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object MainActivityLambda4 {
    @JvmStatic
    @Composable
    operator fun RowScope.invoke() {
        ProChineseText("+ 放大")
    }
}
