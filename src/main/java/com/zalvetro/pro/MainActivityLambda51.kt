/*
 * Row-scoped label that passes fixed Chinese text meaning "submit answer" to ProChineseText.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.MainActivityLambda51() {
    ProChineseText(text = "提交答案")
}
