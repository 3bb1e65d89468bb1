/*
 * Renders the lazy-list item heading "Offline, sync and backup" in the theme's headlineSmall
 * style, with no weight override.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object ProDataStatusTitle {
    @JvmStatic
    @Composable
    operator fun LazyItemScope.invoke() {
        ProChineseText(
            text = "离线、同步与备份",
            style = MaterialTheme.typography.headlineSmall
        )
    }
}
