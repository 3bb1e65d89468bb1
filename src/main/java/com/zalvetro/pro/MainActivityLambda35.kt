/*
 * Renders, inside a lazy-list item, the bold heading "Use one question to learn your study style".
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object MainActivityLambda35 {
    @JvmStatic
    @Composable
    operator fun LazyItemScope.invoke() {
        ProChineseText(
            text = "用一题，认识你的学习方式",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )
    }
}
