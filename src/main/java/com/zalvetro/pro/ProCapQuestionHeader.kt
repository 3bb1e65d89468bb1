/*
 * Shows a fixed instruction heading above the question's Italian text, which uses smaller type and
 * extra line height.
 */
package com.zalvetro.pro

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun ProCapQuestionHeader(question: ProCapQuestion) {
    ProChineseText(text = "看清选项，再凭记忆做一次", fontSize = 22.sp, fontWeight = FontWeight.Black)
    ProChineseText(text = question.italian, fontSize = 20.sp, lineHeight = 28.sp)
}
