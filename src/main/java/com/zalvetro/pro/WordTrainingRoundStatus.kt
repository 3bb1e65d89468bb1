/*
 * Lazy-list item that shows one fixed message once started is true, and otherwise a message with
 * the count of available hints.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class WordTrainingRoundStatus(
    private val available: List<LanguageHint>,
    private val started: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Reading started.value makes the text switch on recomposition when that state flips,
        // while available.size is fixed for each instance.
        ProChineseText(text = if (started.value) {
            "\u672C\u8F6E\u5DF2\u5B8C\u6210\uFF0C\u6216\u5F53\u524D\u6CA1\u6709\u5230\u671F\u8BCD\u6C47\u3002"
        } else {
            "\u5F53\u524D\u8DEF\u7EBF\u53EF\u7EC3 ${available.size} \u4E2A\u8BCD\u4E0E\u8868\u8FBE\u3002"
        })
    }
}
