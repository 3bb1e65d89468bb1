/*
 * Lazy-list item lambda telling the user this lesson has no usable linked questions.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object StudyToolsNoLinkedQuestions {
    val lambda: @Composable LazyItemScope.() -> Unit = { ProChineseText("本课暂无当前驾照可用的关联真题，请返回课程。") }
}
