/*
 * Holds composable lambdas that capture no outside state, each drawing a single ProChineseText or
 * ProChineseIcon. Each lambda is a val on an object, so it is built once and the same instance is
 * handed out on every call, which keeps its identity steady when passed as slot content across
 * recompositions. The receiver type (none, RowScope or LazyItemScope) decides which kind of slot
 * can accept it. Nothing here holds mutable state, and the lambdas can be read in any order.
 */
@file:Suppress("SpellCheckingInspection")

package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable

/**
 * ProSupport 中不捕获外部状态的可组合 lambda 单例。
 */
// Named apart from the class the Compose compiler generates for ProSupport.kt.
internal object ComposableSingletonsProSupportKt {
    /**
     * Many entries show the same text, but each is its own instance, so changing the text of one
     * leaves the others as they are.
     */
    internal val `lambda-1`: @Composable () -> Unit = { ProChineseText(text = "oblast") }
    internal val `lambda-2`: @Composable LazyItemScope.() -> Unit = { ProChineseText(text = "oblast") }
    /**
     * LocalContentColor.current is read when the lambda composes, so the text takes the content
     * color provided where the slot is placed, not a fixed color.
     */
    internal val `lambda-3`: @Composable () -> Unit = { ProChineseText(text = "主题", color = LocalContentColor.current) }
    internal val `lambda-4`: @Composable LazyItemScope.() -> Unit = { ProChineseText(text = "oblast") }
    internal val `lambda-5`: @Composable LazyItemScope.() -> Unit = { ProChineseText(text = "oblast") }
    /**
     * The content description gives screen readers a label for the search icon, which has no
     * visible text.
     */
    internal val `lambda-6`: @Composable RowScope.() -> Unit = { ProChineseIcon(imageVector = Icons.Rounded.Search, contentDescription = "搜索") }
    internal val `lambda-7`: @Composable LazyItemScope.() -> Unit = { ProChineseText(text = "搜索意大利语短语或中文提示") }
    internal val `lambda-8`: @Composable LazyItemScope.() -> Unit = { ProChineseText(text = "oblast") }
    internal val `lambda-9`: @Composable LazyItemScope.() -> Unit = { ProChineseText(text = "oblast") }
    internal val `lambda-10`: @Composable LazyItemScope.() -> Unit = { ProChineseText(text = "场景箱") }
    internal val `lambda-11`: @Composable LazyItemScope.() -> Unit = { ProChineseText(text = "场景箱") }
    internal val `lambda-12`: @Composable LazyItemScope.() -> Unit = { ProChineseText(text = "重置") }
    internal val `lambda-13`: @Composable LazyItemScope.() -> Unit = { ProChineseText(text = "关闭") }
    internal val `lambda-14`: @Composable LazyItemScope.() -> Unit = { ProChineseText(text = "oblast") }
    internal val `lambda-15`: @Composable LazyItemScope.() -> Unit = { ProChineseText(text = "oblast") }
    internal val `lambda-16`: @Composable LazyItemScope.() -> Unit = { ProChineseText(text = "oblast") }
    internal val `lambda-17`: @Composable RowScope.() -> Unit = { ProChineseText(text = "收藏") }
    /**
     * This object holds only the outlined favorite icon, with its own description. No filled
     * variant is defined here.
     */
    internal val `lambda-18`: @Composable LazyItemScope.() -> Unit = { ProChineseIcon(imageVector = Icons.Rounded.FavoriteBorder, contentDescription = "未收藏") }
    internal val `lambda-19`: @Composable LazyItemScope.() -> Unit = { ProChineseText(text = "oblast") }
    internal val `lambda-20`: @Composable LazyItemScope.() -> Unit = { ProChineseText(text = "oblast") }
    internal val `lambda-21`: @Composable LazyItemScope.() -> Unit = { ProChineseText(text = "oblast") }
    internal val `lambda-22`: @Composable RowScope.() -> Unit = { ProChineseText(text = "oblast") }
    internal val `lambda-23`: @Composable RowScope.() -> Unit = { ProChineseText(text = "徿") }
    /**
     * This body is the same as lambda-3 and lambda-25, yet each is a separate value, and callers
     * bind to a specific name.
     */
    internal val `lambda-24`: @Composable () -> Unit = { ProChineseText(text = "主题", color = LocalContentColor.current) }
    internal val `lambda-25`: @Composable () -> Unit = { ProChineseText(text = "主题", color = LocalContentColor.current) }
}
