/*
 * Renders a lazy-list item note saying questions and images load locally, so switching needs no
 * download.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object ProDataStatusLocalNote {
    @JvmStatic
    @Composable
    operator fun LazyItemScope.invoke() {
        ProChineseText(text = "原题和图片从本机读取，切题不需要等待下载。")
    }
}
