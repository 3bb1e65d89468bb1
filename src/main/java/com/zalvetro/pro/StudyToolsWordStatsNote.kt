/*
 * Lazy-list item lambda that renders a small grey note in the theme's bodySmall style. The note
 * says word statistics cover only the current licence and the loaded question bank.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object StudyToolsWordStatsNote {
    val lambda: @Composable LazyItemScope.() -> Unit = {
        ProChineseText(
            "先看词组，再看整句。以下统计只针对当前驾照和已加载题库；全部为对或错不代表以后遇到这个词也一定如此。CQC 货运／客运包含公共部分和对应专项。",
            style = MaterialTheme.typography.bodySmall,
            color = Color.Gray
        )
    }
}
