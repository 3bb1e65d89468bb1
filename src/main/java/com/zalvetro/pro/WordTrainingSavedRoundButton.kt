/*
 * Lazy-list item with a full-width outlined button that starts a round by calling begin with
 * false, the counterpart of WordTrainingRandomRoundButton, which passes true.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

internal class WordTrainingSavedRoundButton(
    private val begin: (Boolean) -> Unit
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Keyed on begin, the remembered lambda stays the same object until a new callback
        // instance is passed in.
        val onClick = remember(begin) { { begin(false) } }
        OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
            ProChineseText(text = "\u53EA\u7EC3\u6536\u85CF\u7684 10 \u8BCD", fontWeight = FontWeight.Bold)
        }
    }
}
