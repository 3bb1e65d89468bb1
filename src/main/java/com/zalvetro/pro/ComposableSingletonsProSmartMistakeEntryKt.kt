/*
 * Holds two shared RowScope text labels, retry and back, for use as button content on the smart
 * mistake entry.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Suppress("TestFunctionName")
object ComposableSingletonsProSmartMistakeEntryKt {
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        ProChineseText("重试")
    }

    internal val lambda_2: @Composable RowScope.() -> Unit = {
        ProChineseText("返回")
    }
}
