/*
 * Picks the row label from reveal.value, one text while the answer is hidden and another once
 * shown, and recomposes when the flag flips.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.JudgmentRevealLabel(reveal: MutableState<Boolean>) {
    ProChineseText(
        text = if (reveal.value) "收起答案" else "我已判断 · 查看答案和原因",
    )
}
