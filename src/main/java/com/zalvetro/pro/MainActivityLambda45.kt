/*
 * Row-scoped label whose fixed Chinese text reads "export the current account's study records".
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.MainActivityLambda45() {
    ProChineseText(text = "导出当前账号学习记录")
}
