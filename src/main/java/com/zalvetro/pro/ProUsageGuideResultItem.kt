/*
 * Shows feedback once an answer is chosen: a bold line saying whether the choice matched, then a
 * line naming the chosen and the correct option.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

internal class ProUsageGuideResultItem(
    private val question: ProQuestion,
    private val answer: MutableState<Boolean?>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
            ProChineseText(
                text = if (answer.value == question.answer) "✓ 答对了，理解原因更重要" else "没关系，我们一起看原因",
                fontWeight = FontWeight.Bold,
            )
            ProChineseText(
                text = "你选择了 ${if (answer.value == true) "VERO" else "FALSO"} · 正确答案 ${if (question.answer) "VERO" else "FALSO"}",
            )
    }
}
