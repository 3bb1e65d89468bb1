/*
 * Renders the heaviest-weight question "Confirm deleting study data?" and needs no receiver scope,
 * unlike the row-scoped labels.
 */
package com.zalvetro.pro

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object MainActivityLambda36 {
    @JvmStatic
    @Composable
    operator fun invoke() {
        ProChineseText(
            text = "确定删除学习数据？",
            fontWeight = FontWeight.Black
        )
    }
}
