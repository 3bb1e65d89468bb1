/*
 * Draws a theme's title as a lazy list item in 23sp, black-weight, deep blue text through
 * ProChineseText.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class BankThemeTitle(private val theme: String) {
    @Composable
    fun LazyItemScope.invoke() {
        ProChineseText(
            theme,
            color = deepBlue,
            fontSize = 23.sp,
            fontWeight = FontWeight.Black
        )
    }
}
