/*
 * Shows a finished session's result as three equal-width metrics in one row: accuracy percent, new
 * words learned, and words needing review, counted as the size of wrongIds.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private class ProVocabularyFlashResultItem(
	private val result: FlashResult,
) {
	@Composable
	fun LazyItemScope.Content() {
		// Accuracy uses integer division, so 2 correct out of 3 answered gives 66, not 67. Zero
		// answered shows 0 instead of dividing by zero.
		Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) { FlashMetric(if (result.answered == 0) 0 else result.correct * 100 / result.answered, "正确率%", primaryBlue, Modifier.weight(1f)); FlashMetric(result.newWords, "新认识", Color(0xFFFF9800), Modifier.weight(1f)); FlashMetric(result.wrongIds.size, "需复习", Color(0xFFE74655), Modifier.weight(1f)) }
	}
}
