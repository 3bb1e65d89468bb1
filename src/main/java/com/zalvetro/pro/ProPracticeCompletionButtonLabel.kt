/*
 * Shows the bold Chinese label of the completion rating button, switching to the store-review
 * wording once four or more stars are selected.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.font.FontWeight

@Composable
private fun RowScope.ProPracticeCompletionButtonLabel(selectedStars: MutableIntState) {
    ProChineseText(
        text = if (selectedStars.intValue >= 4) "前往 Play 商店评价" else "提交评价",
        fontWeight = FontWeight.Black,
    )
}
