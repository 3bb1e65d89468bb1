/*
 * Row content for a button that shows one of two labels, chosen from a shared boolean state.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class ChineseToggleContent(private val chinese: MutableState<Boolean>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Reads the flag but never writes it.
        ProChineseText(if (chinese.value) "隐藏中文" else "展开中文")
    }
}
