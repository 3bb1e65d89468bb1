/*
 * Renders the fourth numbered sprint action with a description the caller supplies. The class is
 * private, so only code in this file can build it.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private class SprintExamActionItem(
    private val examDescription: String,
    private val onExam: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        SprintAction(Icons.Rounded.Timer, "4  完整模拟考", examDescription, Color(0xFF8B58DF), onExam)
    }
}
