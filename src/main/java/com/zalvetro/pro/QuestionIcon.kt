/*
 * Draws a gray arrow for a question row. The arrow points up when the shared expanded id equals
 * this question's id, and points right otherwise.
 */
package com.zalvetro.pro

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

private class QuestionIcon(
    private val question: ProQuestion,
    private val expandedId: MutableState<String?>
) {
    @Composable
    operator fun invoke() {
        // Reading expandedId.value during composition subscribes this icon to that shared state,
        // so changing the expanded id redraws the arrow.
        ProChineseIcon(
            imageVector = if (expandedId.value == question.id) Icons.Rounded.KeyboardArrowUp
            else Icons.AutoMirrored.Rounded.KeyboardArrowRight,
            contentDescription = null,
            tint = Color.Gray
        )
    }
}
