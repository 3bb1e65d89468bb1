/*
 * Row-scoped composable that renders the Chinese "retry" label through ProChineseText.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object MainActivityLambda63 {
    @Composable
    operator fun RowScope.invoke() {
        ProChineseText(text = "重试")
    }
}
