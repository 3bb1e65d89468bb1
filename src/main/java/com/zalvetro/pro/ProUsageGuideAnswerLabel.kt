/*
 * Renders a boolean answer as a bilingual row label, VERO for true and FALSO for false.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class ProUsageGuideAnswerLabel(
    private val value: Boolean,
) {
    @Composable
    operator fun RowScope.invoke() {
            ProChineseText(text = if (value) "VERO · 正确" else "FALSO · 错误", modifier = Modifier)

    }
}
