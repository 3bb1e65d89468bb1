/*
 * Shows one entry of a string list as a small source-version line inside a lazy list item.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ProDataStatusItemContent(
    items: List<String>,
    index: Int
) {
    // The index must be within the bounds of items, or this lookup throws.
    val value = items[index]
    ProChineseText(
        text = "来源版本：$value",
        style = MaterialTheme.typography.bodySmall
    )
}
