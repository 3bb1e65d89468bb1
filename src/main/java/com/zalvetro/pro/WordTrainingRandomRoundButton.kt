/*
 * Lazy-list item that draws a full-width button to start a round, calling begin with true;
 * WordTrainingSavedRoundButton does the same with false.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

internal class WordTrainingRandomRoundButton(
    private val begin: (Boolean) -> Unit
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Keying remember on begin keeps one click lambda across recompositions and rebuilds it
        // only when a different begin callback arrives.
        val onClick = remember(begin) { { begin(true) } }
        Button(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
            ProChineseText(
                text = "\u5F00\u59CB\u672C\u8F6E\uFF08\u968F\u673A 10 \u8BCD\uFF09",
                fontWeight = FontWeight.Bold
            )
        }
    }
}
