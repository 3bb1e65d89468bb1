/*
 * Row-scoped label that passes the fixed Chinese word for "retry" to ProChineseText.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.RetryLabel() {
    ProChineseText(text = "重试")
}
