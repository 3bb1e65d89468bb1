/*
 * Keeps three composable lambdas that capture no state: a back icon and two text labels, one typed
 * for RowScope slots. Each is built once on the object, so it stays the same instance across
 * recompositions.
 */
@file:Suppress("SpellCheckingInspection")

package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * ProVerifiedPatternStudy 中不捕获外部状态的可组合 lambda 单例。
 */
internal object `ComposableSingletons$ProVerifiedPatternStudyKt` {
    /**
     * The tint is the shared profileText value, not LocalContentColor, so it ignores the
     * surrounding content color.
     */
    internal val `lambda-1`: @Composable () -> Unit = { ProChineseIcon(imageVector = Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "返回", tint = profileText) }
    internal val `lambda-2`: @Composable RowScope.() -> Unit = { ProChineseText(text = "题库与表达暂未核对，点此重试。原有记录已保留。") }
    /**
     * The font size is set explicitly at 13.5 sp rather than left to the default text style.
     */
    internal val `lambda-3`: @Composable () -> Unit = { ProChineseText(text = "搜索意大利语短语或中文提示", fontSize = 13.5.sp) }
}
