/*
 * Row-scoped composable that renders the Chinese label "finish the trial, go back" through
 * ProChineseText.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object MainActivityLambda55 {
    @Composable
    operator fun RowScope.invoke() {
        ProChineseText(text = "完成体验，返回")
    }
}
