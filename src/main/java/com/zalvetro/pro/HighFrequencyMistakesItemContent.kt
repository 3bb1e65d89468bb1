/*
 * Wraps the two question tiles in a card with 22 dp rounded corners and a 1 dp primaryBlue border
 * at 20% alpha, for use as an item in a lazy list.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.HighFrequencyMistakesItem(hardest: List<ProMistakeQuestion>, onOpenQuestions: (String, List<ProMistakeQuestion>) -> Unit, traps: List<ProMistakeQuestion>) {
    Surface(shape = RoundedCornerShape(22.dp), color = cardBackground, border = BorderStroke(1.dp, primaryBlue.copy(alpha = 0.2f))) {
        HighFrequencyMistakesColumn(hardest, onOpenQuestions, traps)
    }
}
