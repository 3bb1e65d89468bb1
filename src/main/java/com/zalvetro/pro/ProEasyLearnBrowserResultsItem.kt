/*
 * Shows a search results section header that gives the number of matching lessons.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProEasyLearnBrowserResultsItem(
    private val results: List<ProLesson>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The count is results.size, so an empty list reads as zero lessons found.
        EasySection("搜索结果", "找到 ${results.size} 节相关短课")
    }
}
