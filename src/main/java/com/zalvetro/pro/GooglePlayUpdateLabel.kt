/*
 * Row-scoped label that passes fixed Chinese text about viewing updates on Google Play to
 * ProChineseText.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.GooglePlayUpdateLabel() {
    ProChineseText(text = "在 Google Play 查看更新")
}
