/*
 * Row content that draws one choice string with ProChineseText and does not use the row scope.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

private class ChoiceLabel(
    private val choice: String,
) : @Composable (RowScope) -> Unit{
    @Composable
    override fun invoke(scope: RowScope) {
        ProChineseText(choice)
    }
}
