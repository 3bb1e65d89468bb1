/*
 * Shows a small gray caption with the number of stats in the list passed in; this class does no
 * filtering itself.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class JudgmentVisibleCaption(private val visible: List<JudgmentStat>) {
    @Composable
    fun LazyItemScope.Content() {
        ProChineseText(
            text = "当前筛选 ${visible.size} 个词组",
            color = Color.Gray,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
