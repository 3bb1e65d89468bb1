/*
 * Lazy-list item lambda, tinted errorRed, telling the user that licence, question or account state
 * has changed.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object StudyToolsStateChangedWarning {
    val lambda: @Composable LazyItemScope.() -> Unit = { ProChineseText("当前驾照、题目或账号状态已变化，请返回课程重新练习。", color = errorRed) }
}
