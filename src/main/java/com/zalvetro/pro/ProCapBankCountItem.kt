/*
 * Renders a lazy list item showing, in bold deep blue, the number of practice categories passed
 * in, followed by a fixed label; the item scope goes unused.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// List item with the number of learning topics.
internal class ProCapBankCountItem(
    private val categories: List<ProPracticeCategory>,
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        ProChineseText(
            "${categories.size} \u4e2a\u5b66\u4e60\u4e3b\u9898",
            color = deepBlue,
            fontWeight = FontWeight.Bold,
        )
    }
}
