/*
 * Renders the plain Chinese label "Cancel" inside a row scope, using ProChineseText defaults.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object MainActivityLambda34 {
    @JvmStatic
    @Composable
    operator fun RowScope.invoke() {
        ProChineseText("取消")
    }
}
