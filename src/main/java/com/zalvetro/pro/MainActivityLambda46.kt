/*
 * Row-scoped label whose fixed Chinese text reads "read the question stem and options aloud".
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.MainActivityLambda46() {
    ProChineseText(text = "朗读题干和选项")
}
