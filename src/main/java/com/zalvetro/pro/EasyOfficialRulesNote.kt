/*
 * Provides a fixed lazy-list note at 11 sp in the theme's onSurfaceVariant colour. The small size
 * and muted tint set it apart as secondary text.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal val easyOfficialRulesNote: @Composable LazyItemScope.() -> Unit =
    @Composable {
        ProChineseText(
            text = "正式考试以对应驾照的官方题库和考试规则为准。",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
        )
    }
