/*
 * Lazy-list item urging, in Chinese, an Italian-only mock when ready, with answers and
 * explanations shown after submission.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object MainActivityLambda61 {
    @Composable
    operator fun LazyItemScope.invoke() {
        ProChineseText(
            text = "准备好后做纯意大利语模拟，交卷后再看答案和解析。",
        )
    }
}
