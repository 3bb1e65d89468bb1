/*
 * A lazy-list item that draws ProHomeContrastSentence and passes each open request straight to the
 * openFeature callback it was built with.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class ContrastSentenceItem(
    private val openFeature: (String) -> Unit
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(columnScope: LazyItemScope) {
        ProHomeContrastSentence(onOpen = openFeature)
    }
}
