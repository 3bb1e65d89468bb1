/*
 * Shows question.italian as the large bold prompt, at 24 sp with a 33 sp line height for wrapped
 * lines.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun LazyItemScope.ProQuestionTextItem(question: ProQuestion) {
    ProChineseText(
        text = question.italian,
        fontSize = 24.sp,
        lineHeight = 33.sp,
        fontWeight = FontWeight.Bold,
    )
}
