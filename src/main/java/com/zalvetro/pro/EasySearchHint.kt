/*
 * Supplies a lazy-list item that shows a fixed search hint through EasyEmpty.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val easySearchHint: @Composable LazyItemScope.() -> Unit =
    @Composable {
        EasyEmpty("可以搜索中文、意大利语或本课关键词。")
    }
