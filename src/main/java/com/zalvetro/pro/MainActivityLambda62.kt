/*
 * Row-scoped composable that renders the same Chinese "finish the trial, go back" label as
 * MainActivityLambda55.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object MainActivityLambda62 {
    @Composable
    operator fun RowScope.invoke() {
        ProChineseText(text = "完成体验，返回")
    }
}
