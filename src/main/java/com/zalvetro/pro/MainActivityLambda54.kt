/*
 * Lazy-list item telling the user, in Chinese, to take the Italian-only mock when ready, with
 * answers shown after submission.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object MainActivityLambda54 {
    @Composable
    operator fun LazyItemScope.invoke() {
        ProChineseText(
            text = "准备好后做纯意大利语模拟，交卷后再看答案。",
        )
    }
}
