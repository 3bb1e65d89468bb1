/*
 * Row-scoped label that passes the fixed Chinese word for "back" to ProChineseText.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.MainActivityLambda5() {
    ProChineseText(text = "返回")
}
