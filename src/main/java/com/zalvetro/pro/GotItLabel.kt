/*
 * Row-scoped composable that renders the Chinese "got it" label through ProChineseText.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object GotItLabel {
    @Composable
    operator fun RowScope.invoke() {
        ProChineseText(text = "知道了")
    }
}
