/*
 * Row-scoped button label that switches between two Chinese captions according to the current
 * isolated flag.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TextButtonLabel(private val isolatedState: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {
        ProChineseText(if (readIsolated(isolatedState)) "看完整车型" else "单独看部件")
    }
}
