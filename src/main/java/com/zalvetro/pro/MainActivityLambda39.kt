/*
 * Renders the heaviest-weight question "Redo the beginner assessment?" with no receiver scope, so
 * any composable can call it.
 */
package com.zalvetro.pro

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object MainActivityLambda39 {
    @JvmStatic
    @Composable
    operator fun invoke() {
        ProChineseText(
            text = "重新做新手测评？",
            fontWeight = FontWeight.Black
        )
    }
}
