/*
 * Button row content that shows one of two fixed Chinese labels, depending on a shared
 * speech-readiness flag.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class WordSpeakButtonLabel(
    private val speechReady: MutableState<Boolean>
) : @Composable (RowScope) -> Unit{
    @Composable
    override fun invoke(scope: RowScope) {
        // Reading speechReady.value here makes the label recompose whenever the flag changes.
        ProChineseText(text = if (speechReady.value) "\u610F\u5927\u5229\u8BED\u6717\u8BFB" else "\u7CFB\u7EDF\u610F\u5927\u5229\u8BED\u8BED\u97F3\u6682\u4E0D\u53EF\u7528")
    }
}
