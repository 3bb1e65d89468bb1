/*
 * Row-scoped composable that renders the Chinese label "view the related knowledge point" through
 * ProChineseText.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object MainActivityLambda59 {
    @Composable
    operator fun RowScope.invoke() {
        ProChineseText(text = "查看对应知识点")
    }
}
