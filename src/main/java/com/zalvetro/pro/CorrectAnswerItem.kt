/*
 * Displays the correct answer in bold, turning the Boolean question.answer into VERO for true or
 * FALSO for false.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
fun LazyItemScope.CorrectAnswerItem(question: ProQuestion) {
    ProChineseText(
        text = "正确答案：${if (question.answer) "VERO" else "FALSO"}",
        fontWeight = FontWeight.Bold,
    )
}
