/*
 * Renders a note that retaking keeps practiced, wrong and saved questions.
 */
package com.zalvetro.pro

import androidx.compose.runtime.Composable

internal object MainActivityLambda40 {
    @JvmStatic
    @Composable
    operator fun invoke() {
        ProChineseText(text = "会重新询问意大利语水平、考试时间和学习弱项。已练题、错题和收藏不会删除。")
    }
}
