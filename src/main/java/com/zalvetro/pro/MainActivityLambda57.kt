/*
 * Lazy-list item in small body type, noting in Chinese that CAP KB offers official Italian stems
 * and options only, without translations or explanations.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object MainActivityLambda57 {
    @Composable
    operator fun LazyItemScope.invoke() {
        ProChineseText(
            text = "CAP KB 当前提供官方意大利语题干与选项，中文翻译和解析尚未提供。",
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
