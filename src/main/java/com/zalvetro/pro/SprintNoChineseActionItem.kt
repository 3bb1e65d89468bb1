/*
 * Renders the third numbered sprint action as a lazy-list entry with fixed texts and passes taps
 * to onNoChinese. Being private, it is usable only within this file.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Language
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private class SprintNoChineseActionItem(
    private val onNoChinese: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        SprintAction(
            Icons.Rounded.Language,
            "3  无中文专项",
            "接近真实考试，提交后再看中文",
            Color(0xFF05AFA2),
            onNoChinese,
        )
    }
}
