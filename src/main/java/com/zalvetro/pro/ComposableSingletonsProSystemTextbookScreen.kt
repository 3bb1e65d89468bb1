/*
 * Holds three composable lambdas that capture no state, used as fixed row and lazy-item content.
 * Because each is a single reused instance, slots receiving them see an unchanged value on
 * recomposition.
 */
@file:Suppress("SpellCheckingInspection")

package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * ProSystemTextbookScreen 中不捕获外部状态的可组合 lambda 单例。
 */
internal object ComposableSingletonsProSystemTextbookScreen {
    internal val `lambda-1`: @Composable RowScope.() -> Unit = { ProChineseText(text = "返回") }
    internal val `lambda-2`: @Composable RowScope.() -> Unit = { ProChineseText(text = "重试") }
    /**
     * The color comes from MaterialTheme at composition time, so it follows the active color
     * scheme.
     */
    internal val `lambda-3`: @Composable LazyItemScope.() -> Unit = { ProChineseText(text = "先按主题读懂，再练本节原题。内容随当前考试驾照切换。", color = MaterialTheme.colorScheme.onSurfaceVariant) }
}
