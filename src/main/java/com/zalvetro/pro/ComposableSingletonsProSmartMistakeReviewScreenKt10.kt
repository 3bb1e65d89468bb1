/*
 * Defines one shared lazy-item section header for review by mistake cause, whose note says causes
 * the user picked are listed first.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Suppress("TestFunctionName")
@JvmField val ComposableSingletonsProSmartMistakeReviewScreenKt10: @Composable LazyItemScope.() -> Unit = {
    SmartSectionTitle(
        "按错因复习",
        "你自己选择的错因会优先排在这里。",
    )
}
